/*
 * Checks where the main screen's options menu and Resources tab lead, and the pages behind them.
 * Rows are tapped through TestSupport, and open builds the activity that each tap starts. Each
 * page is then checked for its text, icon, Visit website link and up button. The Resources list
 * mixes screen rows with two email rows, and each of PlacesActivity's five rows opens its own
 * PlacesInfoActivity subclass.
 */
package au.com.elravik.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Builds the activity that intent names, as the system would start it. */
    private static Activity open(Intent intent) throws Exception {
        // Builds the named activity class by reflection and passes the intent on, so a check need
        // not know the page's class in advance.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageOf(Activity activity) {
        // Returns the resource id that the drawable was created from, which lets a page's icon be
        // compared with a row icon or an R.drawable value.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    /** Visit website opens the page's URL, and the up button closes the page. */
    private static void assertVisitAndUp(Activity page, String url) {
        assertEquals(url, text(page, R.id.textViewUrl));
        page.findViewById(R.id.textViewVisitWebsite).performClick();
        Intent visit = TestSupport.lastStarted(page);
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals(url, visit.getDataString());
        // Home must finish the page, as PageActivity does for any menu item.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theOptionsMenuOpensRemindersAndImmediateHelp() throws Exception {
        MainActivity main = TestSupport.launchMain(null);
        shadowOf(main).clickMenuItem(R.id.action_reminder);
        assertEquals(NotificationActivity.class.getName(), TestSupport.lastStarted(main).getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_immediatehelp);
        Activity help = open(TestSupport.lastStarted(main));
        assertTrue(help instanceof ImmediateSupportActivity);
        // The contacts text is the first child of the content view's first child; a non-empty
        // getUrls shows that the text carries link spans.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView contacts = (TextView) scroll.getChildAt(0);
        assertTrue(contacts.getText().toString().contains("000"));
        assertTrue(contacts.getUrls().length > 0);
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void theResourcesRowsOpenTheirScreensAndEmails() throws Exception {
        MainActivity main = TestSupport.launchMain(null);
        // Resources is tab index 3; idling puts its fragment's list in place.
        main.getActionBar().setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.resourcesListView);
        assertEquals(8, list.getAdapter().getCount());
        // Clears any intent started earlier, so each row below is judged only by what it starts.
        TestSupport.lastStarted(main);

        // Positions count the header; the rows are matched by id.
        Class<?>[] screens = {ImmediateSupportActivity.class, PlacesActivity.class, UsefulAppsActivity.class, null, AboutActivity.class};
        // Rows 1 to 5 are checked in order; the null entry is row 4, which starts nothing.
        for (int id = 0; id < screens.length; id++) {
            TestSupport.clickRow(list, id + 1);
            Intent started = TestSupport.lastStarted(main);
            if (screens[id] == null) {
                assertNull(started);
            } else {
                assertEquals(screens[id].getName(), started.getComponent().getClassName());
                open(started);
            }
        }

        // Rows 6 and 7 open an email chooser addressed to SUPPORT_EMAIL, carrying these subjects.
        String[] subjects = {"Feedback", "Tell us your story"};
        for (int i = 0; i < subjects.length; i++) {
            TestSupport.clickRow(list, 6 + i);
            Intent chooser = TestSupport.lastStarted(main);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(main.getString(R.string.SUPPORT_EMAIL), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals(subjects[i], email.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void eachPlaceRowOpensItsOwnPage() throws Exception {
        Activity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        ListView list = (ListView) places.findViewById(R.id.listView);
        // The Places list has five rows and no header, so row i is place i.
        assertEquals(5, list.getAdapter().getCount());
        String[] names = {"Lifeline", "Kids Help Line", "headspace & eheadspace", "Reachout", "Beyond Blue"};
        Class<?>[] pages = {PlacesLifelineActivity.class, PlacesKidsHelpLineActivity.class,
                PlacesHeadspaceActivity.class, PlacesReachoutActivity.class, PlacesYouthElraVikActivity.class};
        for (int i = 0; i < pages.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
            // The row's icon is recorded first, so the opened page must show the same drawable.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();

            TestSupport.clickRow(list, i);
            Activity page = open(TestSupport.lastStarted(places));
            assertEquals(pages[i], page.getClass());
            assertEquals(icon, imageOf(page));
            assertTrue(text(page, R.id.textView).startsWith(names[i]));
            // The URL passed in is the one the page itself shows, so this checks that Visit
            // website opens that URL and that up closes the page.
            assertVisitAndUp(page, text(page, R.id.textViewUrl));
        }
    }

    @Test
    public void aUsefulAppRowShowsThatAppsInfo() throws Exception {
        Activity apps = Robolectric.buildActivity(UsefulAppsActivity.class).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.listView);
        // Tapping row 2 sends index 2, for which UsefulAppInfoActivity shows thedesk's icon, text
        // and URL.
        assertEquals(4, list.getAdapter().getCount());
        TestSupport.clickRow(list, 2);
        Intent intent = TestSupport.lastStarted(apps);
        assertEquals(2, intent.getIntExtra("index", -1));
        Activity info = open(intent);
        assertTrue(info instanceof UsefulAppInfoActivity);
        assertEquals(R.drawable.icon_resources_thedesk, imageOf(info));
        assertEquals(info.getString(R.string.useful_apps_thedesk_text), text(info, R.id.textView));
        assertVisitAndUp(info, info.getString(R.string.useful_apps_thedesk_url));
    }
}
