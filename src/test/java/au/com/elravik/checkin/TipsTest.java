/*
 * Tests the tips screens and the Tips request calls against a local TipsServer that answers from
 * the stubs folder. Before each test the server starts and the first page of tips in modified
 * order is fetched directly, so expected titles come from the same data the app receives. UI tests
 * launch MainActivity on tab 2 or TipsSingleActivity, then run the main looper with
 * TestSupport.idleUntil until the HTTP answers have reached the views. Request tests pass an
 * Answer handler and wait on its status. Tests that stop the server set mServer to null so
 * stopServer skips it.
 */
package au.com.elravik.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import tipsserver.TipsServer;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    /**
     * Application context used for preference reads, string resources and direct Tips calls.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private TipsServer mServer;
    private MainActivity mMain;
    /**
     * First results page of /api/tips/ in modified order; index i is the tip the pager shows at
     * position i.
     */
    private JSONArray mTips;
    /**
     * A fresh folder for the test that writes its own tips data for a second server.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** What a request of Tips.java got back. */
    private static class Answer extends AsyncHttpResponseHandler {
        Integer mStatus;
        byte[] mBody;

        @Override
        public void onSuccess(int status, Header[] headers, byte[] body) {
            mStatus = status;
            mBody = body;
        }

        @Override
        public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
            // Only the status is kept, so mBody stays null; tests that expect a failure or no body
            // wait on mStatus instead of calling await.
            mStatus = status;
        }

        JSONObject await() throws Exception {
            // Either callback ends the wait, which fails after TestSupport's 20-second limit.
            TestSupport.idleUntil(() -> mStatus != null);
            return new JSONObject(new String(mBody, StandardCharsets.UTF_8));
        }
    }

    @Before
    public void startServer() throws Exception {
        mServer = TestSupport.startTipsServer();
        // Goes straight to the server with the token rather than through the app, so the expected
        // data doesn't depend on the code under test.
        mTips = TestSupport.api("GET", "/api/tips/?ordering=modified", null).getJSONArray("results");
    }

    @After
    public void stopServer() {
        // Null when the test has already stopped the server itself.
        if (mServer != null) mServer.stop();
    }

    private View content() {
        // Re-read on each call because View All and the list's own button swap the fragment in the
        // content container.
        return mMain.getFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String userId() {
        // The empty default means the device has not registered yet.
        return mContext.getSharedPreferences("CheckInPrefs", 0).getString("USER_ID", "");
    }

    /** Registers the device as the Tips tab does, and waits for its USER_ID. */
    private void registerDevice() {
        Tips.registerUser(mContext);
        // Registration stores USER_ID in CheckInPrefs; the wait ends once it is non-empty.
        TestSupport.idleUntil(() -> !userId().isEmpty());
    }

    private int imageOf(View view, int id) {
        // Gives the resource the drawable was made from, so star states are compared by resource
        // id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the Tips tab and waits until the device is registered and a tip shows. */
    private ViewPager openTips() {
        mMain = TestSupport.launchMain(null);
        mMain.getActionBar().setSelectedNavigationItem(2);
        // The wait covers both a shown tip and a registered device, since later steps use the
        // title and the USER_ID.
        TestSupport.idleUntil(() -> text(content(), R.id.textView).length() > 0 && !userId().isEmpty());
        return (ViewPager) content().findViewById(R.id.viewPager);
    }

    /** Taps an arrow and waits for the pager to scroll to the tip at index. */
    private void arrow(int buttonId, ViewPager pager, int index) throws Exception {
        content().findViewById(buttonId).performClick();
        String title = mTips.getJSONObject(index).getString("title");
        // Robolectric draws no frames, so the test moves the pager's smooth scroll on as they would.
        TestSupport.idleUntil(() -> {
            pager.computeScroll();
            // Matching the title as well checks that the tab's heading follows the page, not only
            // the pager index.
            return pager.getCurrentItem() == index && text(content(), R.id.textView).equals(title);
        });
    }

    @Test
    public void theTipsTabShowsARandomTipToStepOpenAndShare() throws Exception {
        ViewPager pager = openTips();
        // Registration stores a USER_TOKEN alongside the USER_ID.
        assertFalse(mContext.getSharedPreferences("CheckInPrefs", 0).getString("USER_TOKEN", "").isEmpty());
        // The opening page is random, so the expected title is looked up at whatever index the
        // pager opened on.
        assertEquals(mTips.getJSONObject(pager.getCurrentItem()).getString("title"), text(content(), R.id.textView));
        // A freshly started server has no favourites, so the count reads "0".
        assertEquals("0", text(content(), R.id.textViewFavourites));
        assertTrue(content().findViewById(R.id.imageButtonShare).isEnabled());

        pager.setCurrentItem(0, false);
        // From position 0 the left arrow wraps to 19, and the right arrow wraps from 19 back to 0.
        arrow(R.id.leftImageButton, pager, 19);
        arrow(R.id.rightImageButton, pager, 0);
        // Jumping without smooth scroll gives the next arrow a known starting page.
        pager.setCurrentItem(2, false);
        arrow(R.id.rightImageButton, pager, 3);

        // Tip 4 has an image and a video, tip 3 neither.
        Fragment page = ((androidx.legacy.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(3);
        // The image loads asynchronously, so the video button is tapped only once the page shows
        // it.
        TestSupport.idleUntil(() -> ((ImageView) page.getView().findViewById(R.id.imageView)).getDrawable() != null);
        page.getView().findViewById(R.id.imageButton).performClick();
        // The tip's video id is turned into a YouTube watch URL in the started intent.
        assertEquals("http://www.youtube.com/watch?v=checkin-video-4", TestSupport.lastStarted(mMain).getDataString());
        View noVideo = ((androidx.legacy.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals(View.INVISIBLE, noVideo.findViewById(R.id.imageButton).getVisibility());

        // Info and share act on the current page, index 3 after the arrows.
        content().findViewById(R.id.imageViewTipInfo).performClick();
        Intent info = TestSupport.lastStarted(mMain);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(mTips.getJSONObject(3).getString("description_html"), info.getStringExtra("htmlString"));

        content().findViewById(R.id.imageButtonShare).performClick();
        // Share starts a chooser, and the wrapped EXTRA_INTENT carries the text.
        Intent share = TestSupport.lastStarted(mMain).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(mTips.getJSONObject(3).getString("title")));
    }

    @Test
    public void withoutTheServerTheControlsStayGreyAndTheErrorShows() {
        // Stopped before launch, so registration and the tip load both fail.
        mServer.stop();
        mServer = null;
        mMain = TestSupport.launchMain(null);
        mMain.getActionBar().setSelectedNavigationItem(2);
        String title = mContext.getString(R.string.network_error_title);
        // Waits until the latest dialog's title is the network error string.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Each of the four controls ends disabled and drawn at a quarter opacity.
        for (int id : new int[] {R.id.imageButtonFavourite, R.id.textViewFavourites, R.id.imageButtonShare, R.id.buttonViewAll}) {
            assertFalse(content().findViewById(id).isEnabled());
            assertEquals(0.25f, content().findViewById(id).getAlpha(), 0.001f);
        }
    }

    @Test
    public void theStarAndTheCountAddAndRemoveTheFavourite() throws Exception {
        ViewPager pager = openTips();
        // Kept so the tip can be found among the server's favourites later.
        int tipId = mTips.getJSONObject(pager.getCurrentItem()).getInt("id");
        content().findViewById(R.id.imageButtonFavourite).performClick();
        // Both the count and the star icon change only once the server's answer arrives.
        TestSupport.idleUntil(() -> text(content(), R.id.textViewFavourites).equals("1")
                && imageOf(content(), R.id.imageButtonFavourite) == R.drawable.icon_star_tip_active);
        // Reads the stored favourites from the server, so the request is checked and not only the
        // UI.
        JSONArray favourites = TestSupport.api("GET", "/api/users/" + userId() + "/favourites/", null).getJSONArray("results");
        assertEquals(1, favourites.length());
        assertEquals(tipId, favourites.getJSONObject(0).getInt("id"));

        // Tapping the count acts like the star; here it removes the favourite again.
        content().findViewById(R.id.textViewFavourites).performClick();
        TestSupport.idleUntil(() -> text(content(), R.id.textViewFavourites).equals("0")
                && imageOf(content(), R.id.imageButtonFavourite) == R.drawable.icon_star_tip);
        assertEquals(0, TestSupport.api("GET", "/api/users/" + userId() + "/favourites/", null).getInt("count"));
    }

    @Test
    public void theListFiltersLoadsItsSecondPageAndOpensATip() throws Exception {
        openTips();
        content().findViewById(R.id.buttonViewAll).performClick();
        // The list exists only once the fragment switch from View All has run.
        TestSupport.idleUntil(() -> content().findViewById(R.id.listView) != null);
        ListView list = (ListView) content().findViewById(R.id.listView);
        // The count, 22, covers every tip on the server while only the first page is loaded.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals(mTips.getJSONObject(0).getString("title"), rowTitle(list, 0));

        // Drawing a row past the loaded ones loads the next page.
        assertEquals("-", rowTitle(list, 21));
        // Row 21 is the second entry of page 2 in modified order.
        String last = TestSupport.api("GET", "/api/tips/?ordering=modified&page=2", null).getJSONArray("results").getJSONObject(1).getString("title");
        // Each poll draws row 21 anew, so its title appears once the page-2 answer is stored.
        TestSupport.idleUntil(() -> rowTitle(list, 21).equals(last));

        // Drops earlier intents so only the row's intent is read next.
        TestSupport.lastStarted(mMain);
        TestSupport.clickRow(list, 21);
        Intent single = TestSupport.lastStarted(mMain);
        assertEquals(TipsSingleActivity.class.getName(), single.getComponent().getClassName());
        // The list passes the tip's id, title and video id to the single-tip screen.
        assertEquals(22, single.getIntExtra("id", 0));
        assertEquals(last, single.getStringExtra("title"));
        assertEquals("checkin-video-22", single.getStringExtra("video"));

        // Popular puts the most favourited first: another user's favourite moves tip 7 to the top.
        int other = TestSupport.api("POST", "/api/register/", null).getInt("id");
        TestSupport.api("POST", "/api/users/" + other + "/favourites/", "tip_id=7");
        content().findViewById(R.id.buttonPopular).performClick();
        String seventh = mTips.getJSONObject(6).getString("title");
        // mTips index 6 is tip 7 in modified order.
        TestSupport.idleUntil(() -> rowTitle(list, 0).equals(seventh));

        // Tip 5 is this device's only favourite, so Favourites shows one row, mTips index 4.
        TestSupport.api("POST", "/api/users/" + userId() + "/favourites/", "tip_id=5");
        content().findViewById(R.id.buttonFavourites).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(mTips.getJSONObject(4).getString("title"), rowTitle(list, 0));

        content().findViewById(R.id.buttonSuggest).performClick();
        // Suggest starts a chooser around an email intent addressed to SUPPORT_EMAIL.
        Intent email = TestSupport.lastStarted(mMain).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mContext.getString(R.string.SUPPORT_EMAIL), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        content().findViewById(R.id.buttonViewAll).performClick();
        // View All from the list brings back TipsFragment.
        TestSupport.idleUntil(() -> mMain.getFragmentManager().findFragmentById(android.R.id.content) instanceof TipsFragment);
    }

    private static String rowTitle(ListView list, int position) {
        // Draws the row through the adapter's getView each time, which also triggers a page load
        // for rows not loaded yet.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void aSingleTipWalksTheFavouritesPagesToToggleIt() throws Exception {
        registerDevice();
        // Favouriting all 22 tips spreads this user's favourites over two pages.
        for (int id = 1; id <= 22; id++) {
            TestSupport.api("POST", "/api/users/" + userId() + "/favourites/", "tip_id=" + id);
        }
        // Tip 22, fetched after the loop, so its favourite_count already includes this device.
        JSONObject tip = TestSupport.api("GET", "/api/tips/?ordering=modified&page=2", null).getJSONArray("results").getJSONObject(1);
        Intent intent = new Intent(mContext, TipsSingleActivity.class)
                .putExtra("title", tip.getString("title"))
                .putExtra("favourite_count", tip.getInt("favourite_count"))
                .putExtra("description_html", tip.getString("description_html"))
                .putExtra("image", tip.getJSONArray("resources").getJSONObject(0).getString("url"))
                .putExtra("video", "checkin-video-22")
                .putExtra("id", 22);
        TestSupport.launchMain(null); // sets up the image loader, as the app does at start
        // The controller is kept so the activity can be recreated at the end.
        ActivityController<TipsSingleActivity> controller = Robolectric.buildActivity(TipsSingleActivity.class, intent).setup();
        TipsSingleActivity single = controller.get();
        View view = single.findViewById(android.R.id.content);
        assertEquals(tip.getString("title"), text(view, R.id.textView));
        // The single-tip screen hides the bottom bar.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.bottomBarLayout).getVisibility());
        // Tip 22 is on the second page of favourites.
        TestSupport.idleUntil(() -> imageOf(view, R.id.imageButtonFavourite) == R.drawable.icon_star_tip_active);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        // Page 0 holds the tip's image; its video button shows because the intent carries a video
        // id.
        View page = ((androidx.legacy.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        TestSupport.idleUntil(() -> ((ImageView) page.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageButton).getVisibility());

        view.findViewById(R.id.imageButtonFavourite).performClick();
        // favourite_count was 1, so removal shows 0 and the server keeps 21 of the 22.
        TestSupport.idleUntil(() -> text(view, R.id.textViewFavourites).equals("0")
                && imageOf(view, R.id.imageButtonFavourite) == R.drawable.icon_star_tip);
        assertEquals(21, TestSupport.api("GET", "/api/users/" + userId() + "/favourites/", null).getInt("count"));

        view.findViewById(R.id.textViewFavourites).performClick();
        // Tapping the count adds it back: the text shows 1 and the server holds 22 again.
        TestSupport.idleUntil(() -> text(view, R.id.textViewFavourites).equals("1")
                && imageOf(view, R.id.imageButtonFavourite) == R.drawable.icon_star_tip_active);
        assertEquals(22, TestSupport.api("GET", "/api/users/" + userId() + "/favourites/", null).getInt("count"));

        view.findViewById(R.id.imageViewTipInfo).performClick();
        // Read from single because this activity, not MainActivity, starts these intents.
        assertEquals(tip.getString("description_html"), TestSupport.lastStarted(single).getStringExtra("htmlString"));
        view.findViewById(R.id.imageButtonShare).performClick();
        Intent share = TestSupport.lastStarted(single).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(tip.getString("title")));

        // Turned, the screen is made again and its page keeps the tip's video.
        controller.recreate();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so page 0
        // of the recreated activity is found by that tag.
        Fragment restored = controller.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        // The restored page still shows the video button, so the video id survives recreation.
        assertEquals(View.VISIBLE, restored.getView().findViewById(R.id.imageButton).getVisibility());
    }

    @Test
    public void aFailedFavouriteRequestGivesTheControlsBack() throws Exception {
        registerDevice();
        TestSupport.launchMain(null);
        // The server knows no tip 999, so adding it fails; then the server is gone.
        Intent intent = new Intent(mContext, TipsSingleActivity.class).putExtra("title", "Gone").putExtra("id", 999);
        // The intent has only a title and id; the server knows no tip 999, so adding it fails.
        View view = Robolectric.buildActivity(TipsSingleActivity.class, intent).setup().get().findViewById(android.R.id.content);
        View star = view.findViewById(R.id.imageButtonFavourite);
        star.performClick();
        // A tap locks the star at once, before any answer arrives.
        assertFalse(star.isClickable());
        // The failure answer makes both the star and the count clickable again.
        TestSupport.idleUntil(() -> star.isClickable() && view.findViewById(R.id.textViewFavourites).isClickable());
        assertEquals(0, TestSupport.api("GET", "/api/users/" + userId() + "/favourites/", null).getInt("count"));

        mServer.stop();
        mServer = null;
        star.performClick();
        assertFalse(star.isClickable());
        TestSupport.idleUntil(() -> star.isClickable() && view.findViewById(R.id.textViewFavourites).isClickable());
    }

    @Test
    public void theListPagesPastTheNinthPageAndAgainAfterAFailure() throws Exception {
        // Stops the stubs server so a server with generated data can start in its place.
        mServer.stop();
        File dir = mFolder.getRoot();
        StringBuilder tips = new StringBuilder();
        for (int id = 1; id <= 205; id++) {
            // Each line holds the id, a time field built from the id so modified order follows the
            // ids, two "-" fields, the title "Tip n" and its HTML.
            tips.append(String.format("%d\t2026-01-01T00:%03dZ\t-\t-\tTip %d\t<p>Tip %d</p>\n", id, id, id, id));
        }
        Files.write(new File(dir, "tips.tsv").toPath(), tips.toString().getBytes(StandardCharsets.UTF_8));
        mServer = new TipsServer(dir, TipsServer.DEFAULT_PORT, TipsServer.DEFAULT_TOKEN).start();
        openTips();
        content().findViewById(R.id.buttonViewAll).performClick();
        TestSupport.idleUntil(() -> content().findViewById(R.id.listView) != null);
        ListView list = (ListView) content().findViewById(R.id.listView);
        // All 205 rows are counted from the first page's answer.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 205);

        // The second page fails while the server is down, and loads once it is back.
        mServer.stop();
        // Clears the log so only the failed page-2 request can end the next wait.
        ShadowLog.clear();
        // Row 20, the first row of page 2, is drawn while the server is down, so its request
        // fails.
        assertEquals("-", rowTitle(list, 20));
        // The failure is logged under the JsonHttpRH tag.
        TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("JsonHttpRH").isEmpty());
        mServer = new TipsServer(dir, TipsServer.DEFAULT_PORT, TipsServer.DEFAULT_TOKEN).start();
        // Each poll redraws row 20, so page 2 is requested again and loads once the server is
        // back.
        TestSupport.idleUntil(() -> rowTitle(list, 20).equals("Tip 21"));

        // Each row drawn past the loaded ones asks for the next page, up to page 11.
        TestSupport.idleUntil(() -> rowTitle(list, 204).equals("Tip 205"));
        // Earlier rows keep their titles after later pages load.
        assertEquals("Tip 1", rowTitle(list, 0));
        assertEquals("Tip 190", rowTitle(list, 189));
    }

    @Test
    public void tipsAndFavouritesAskForTheirOrderingAndPage() throws Exception {
        // Indexed by ordinal, so this order must match SORT_ORDER's declaration order.
        String[] orderings = {"modified", "-modified", "favourite_num", "-favourite_num"};
        for (Tips.SORT_ORDER order : Tips.SORT_ORDER.values()) {
            Answer answer = new Answer();
            Tips.getTips(mContext, 0, order, answer);
            // Page 0 fetches the first page, so its next link points to page=2 with the same
            // ordering.
            assertTrue(answer.await().getString("next").endsWith("/api/tips/?ordering=" + orderings[order.ordinal()] + "&page=2"));
        }
        Answer second = new Answer();
        // In reverse order the first page runs from 22 down to 3, so page 2 starts at tip 2 and
        // has no next link.
        Tips.getTips(mContext, 2, Tips.SORT_ORDER.MODIFIED_REVERSE, second);
        JSONObject page = second.await();
        assertTrue(page.isNull("next"));
        assertEquals(2, page.getJSONArray("results").getJSONObject(0).getInt("id"));

        // With no user registered nothing is asked.
        Answer none = new Answer();
        Tips.getFavouriteTips(mContext, 0, Tips.SORT_ORDER.MODIFIED, none);
        registerDevice();
        // registerDevice idled the looper, yet mStatus is still null, so no request went out
        // before a USER_ID existed.
        assertNull(none.mStatus);

        // Twenty-one favourites give the favourites list a second page.
        for (int id = 1; id <= 21; id++) {
            TestSupport.api("POST", "/api/users/" + userId() + "/favourites/", "tip_id=" + id);
        }
        Answer favourites = new Answer();
        Tips.getFavouriteTips(mContext, 0, Tips.SORT_ORDER.FAVOURITES_REVERSE, favourites);
        assertTrue(favourites.await().getString("next").endsWith("/api/users/" + userId() + "/favourites/?ordering=-favourite_num&page=2"));
        Answer favouritesPage = new Answer();
        Tips.getFavouriteTips(mContext, 2, Tips.SORT_ORDER.MODIFIED, favouritesPage);
        // Page 2 in modified order starts with tip 21.
        assertEquals(21, favouritesPage.await().getJSONArray("results").getJSONObject(0).getInt("id"));
    }

    @Test
    public void setFavouritePostsAndDeletesTheTipIdInTheBody() throws Exception {
        registerDevice();
        Answer add = new Answer();
        Tips.setFavourite(mContext, true, 9, add);
        add.await();
        // Adding answers 201, and tip 9 is then the user's only favourite.
        assertEquals(201, (int) add.mStatus);
        assertEquals(9, TestSupport.api("GET", "/api/users/" + userId() + "/favourites/", null)
                .getJSONArray("results").getJSONObject(0).getInt("id"));

        Answer remove = new Answer();
        Tips.setFavourite(mContext, false, 9, remove);
        // Waits on mStatus instead of await, so no body is parsed.
        TestSupport.idleUntil(() -> remove.mStatus != null);
        assertEquals(204, (int) remove.mStatus);
        assertEquals(0, TestSupport.api("GET", "/api/users/" + userId() + "/favourites/", null).getInt("count"));

        Answer unknown = new Answer();
        Tips.setFavourite(mContext, false, 999, unknown);
        TestSupport.idleUntil(() -> unknown.mStatus != null);
        // Removing a tip the server doesn't know answers 400.
        assertEquals(400, (int) unknown.mStatus);

        // With no server the removal fails with status 0 rather than leaving the caller waiting.
        mServer.stop();
        mServer = null;
        Answer down = new Answer();
        Tips.setFavourite(mContext, false, 9, down);
        TestSupport.idleUntil(() -> down.mStatus != null);
        assertEquals(0, (int) down.mStatus);
    }
}
