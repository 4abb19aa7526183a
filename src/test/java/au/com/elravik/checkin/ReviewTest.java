/*
 * Drives the review tab through its seek bar and checks each of its three outcomes against
 * review.json. Each test starts from a fresh MainActivity on tab 1. The release helper moves the
 * bar the way a finished drag does. The heading text, the list's background drawable and its rows
 * are then read back and compared with the JSON the app loads itself.
 */
package au.com.elravik.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private MainActivity mMain;
    private View mView;
    private JSONObject mReview;

    @Before
    public void openReviewTab() {
        mMain = TestSupport.launchMain(null);
        mMain.getActionBar().setSelectedNavigationItem(1);
        // Selecting the tab leaves fragment work on the main looper; idling runs it so the review
        // fragment has a view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        mView = MainActivity.mReviewFragment.getView();
        mReview = LocalData.loadJSON(mMain, "review.json");
    }

    /** Releases the seek bar at progress and returns where it snapped to. */
    private int release(int progress) {
        SeekBar seekBar = (SeekBar) mView.findViewById(R.id.seekBar);
        seekBar.setProgress(progress);
        // setProgress alone fires no stop-tracking event, so the listener Robolectric recorded is
        // called directly; the snap happens in that callback.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        return seekBar.getProgress();
    }

    private String heading() {
        return ((TextView) mView.findViewById(R.id.textView)).getText().toString();
    }

    private ListView list() {
        return (ListView) mView.findViewById(R.id.reviewListView);
    }

    @Test
    public void theOutcomeSetsHeadingBackgroundAndListAndARowOpensInfo() throws Exception {
        // Untouched, the bar rests at the middle stop, 100, which pairs with outcome 1 and the
        // plain app background.
        assertEquals(100, ((SeekBar) mView.findViewById(R.id.seekBar)).getProgress());
        assertEquals(mReview.getJSONArray("review_outcomes").getString(1), heading());
        assertEquals(R.drawable.app_bg, shadowOf(list().getBackground()).getCreatedFromResId());

        assertEquals(200, release(180));
        assertEquals(mReview.getJSONArray("review_outcomes").getString(2), heading());
        assertEquals(R.drawable.bg_great, shadowOf(list().getBackground()).getCreatedFromResId());
        // The adapter holds one row more than the outcome's array, and row 2 below opens array
        // entry 1, so rows sit one past their JSON index.
        assertEquals(mReview.getJSONArray("review_outcome_great").length() + 1, list().getAdapter().getCount());

        // Drains intents started earlier, so the next call returns only the one the row click
        // starts.
        TestSupport.lastStarted(mMain);
        TestSupport.clickRow(list(), 2);
        Intent info = TestSupport.lastStarted(mMain);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        JSONObject row = mReview.getJSONArray("review_outcome_great").getJSONObject(1);
        assertEquals(row.getString("title"), info.getStringExtra("title"));
        assertEquals(row.getString("content"), info.getStringExtra("content"));
        assertEquals(1, info.getIntExtra("rowIndex", -1));
    }

    @Test
    public void theSeekBarSnapsToItsThreeStops() throws Exception {
        // Stops are 0, 100 and 200 with boundaries at 50 and 150: 49 drops to 0, 50 and 149 go to
        // 100, and 150 goes to 200.
        assertEquals(0, release(49));
        assertEquals(mReview.getJSONArray("review_outcomes").getString(0), heading());
        assertEquals(R.drawable.bg_not_so_great, shadowOf(list().getBackground()).getCreatedFromResId());
        // Adapter row 1 shows the first not-so-great entry, the same one-row offset as above.
        assertEquals(mReview.getJSONArray("review_outcome_notsogreat").getJSONObject(0).getString("title"),
                ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.textView)).getText().toString());

        assertEquals(100, release(50));
        assertEquals(mReview.getJSONArray("review_outcomes").getString(1), heading());
        assertEquals(100, release(149));
        assertEquals(mReview.getJSONArray("review_outcome_okay").length() + 1, list().getAdapter().getCount());
        assertEquals(200, release(150));
        assertEquals(mReview.getJSONArray("review_outcomes").getString(2), heading());
    }
}
