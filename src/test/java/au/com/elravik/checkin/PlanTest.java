/*
 * Drives the Plan tab of a launched MainActivity against the steps in plan.json. Each step's array
 * holds a header object at index 0, with a title and content, followed by its options. Choosing an
 * option in a PlanItemActivity marks that step done in Plan.mPlanItems and unlocks the next step.
 * With all four steps done, a footer appears whose buttons share the plan by email, reset it and
 * open ThingsToKeepInMind. The tests check both the static Plan state and the rows that the list
 * adapter builds.
 */
package au.com.elravik.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    private MainActivity mMain;
    private ListView mPlanList;
    private JSONArray mSteps;

    @Before
    public void launch() throws Exception {
        mMain = TestSupport.launchMain(null);
        mPlanList = (ListView) mMain.findViewById(R.id.planListView);
        mSteps = LocalData.loadJSON(mMain, "plan.json").getJSONArray("plan_steps");
        // Called only to clear the launch's own started intent, so later lastStarted checks, the
        // null ones included, see only what each test starts.
        TestSupport.lastStarted(mMain);
    }

    /** Taps step (0 to 3) in the plan list and returns the PlanItemActivity that it opens. */
    private PlanItemActivity openStep(int step) {
        // Plan list position 0 is a header, so step n is row n + 1.
        TestSupport.clickRow(mPlanList, step + 1);
        Intent intent = TestSupport.lastStarted(mMain);
        assertEquals(PlanItemActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlanItemActivity.class, intent).setup().get();
    }

    private void chooseOption(int step, int option) {
        PlanItemActivity screen = openStep(step);
        // Option rows also follow a header, so option n is row n + 1, which is JSON object n + 1
        // of that step.
        TestSupport.clickRow((ListView) screen.findViewById(R.id.planItemListView), option + 1);
        assertTrue(screen.isFinishing());
        // Idling lets the main list take in the finished step before the next step is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rowText(int step) {
        // A fresh row is built from the adapter, so its text reflects the current Plan state.
        View row = mPlanList.getAdapter().getView(step + 1, null, mPlanList);
        return ((TextView) row.findViewById(R.id.textPlan)).getText().toString();
    }

    @Test
    public void choosingAnOptionCompletesTheStepAndUnlocksTheNext() throws Exception {
        assertEquals(mSteps.getJSONArray(0).getJSONObject(0).getString("title"), rowText(0));
        assertTrue(Plan.mPlanItems[0].mEnabled);
        assertFalse(Plan.mPlanItems[1].mEnabled);

        // A locked step stays closed.
        TestSupport.clickRow(mPlanList, 2);
        // Row 2 is step 1, which is still locked, so no activity starts.
        assertNull(TestSupport.lastStarted(mMain));

        PlanItemActivity screen = openStep(0);
        ListView options = (ListView) screen.findViewById(R.id.planItemListView);
        TextView header = (TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.textView);
        assertEquals(mSteps.getJSONArray(0).getJSONObject(0).getString("content"), header.getText().toString());
        // The adapter has one row per JSON object in the step: the header plus each option.
        assertEquals(mSteps.getJSONArray(0).length(), options.getAdapter().getCount());

        TestSupport.clickRow(options, 2);
        assertTrue(screen.isFinishing());
        String chosen = mSteps.getJSONArray(0).getJSONObject(2).getString("title");
        assertTrue(Plan.mPlanItems[0].mDone);
        assertEquals(chosen, Plan.mPlanItems[0].mSubTitle);
        assertTrue(Plan.mPlanItems[1].mEnabled);
        // Only the step right after the finished one unlocks.
        assertFalse(Plan.mPlanItems[2].mEnabled);
        assertEquals("I'll check-in " + chosen, rowText(0));

        // The next step now opens.
        openStep(1);
    }

    @Test
    public void anOptionsInfoButtonShowsItsTitleAndContent() throws Exception {
        PlanItemActivity screen = openStep(0);
        ListView options = (ListView) screen.findViewById(R.id.planItemListView);
        // Row 3's info button sends that option's own title and content, object 3, to
        // InfoActivity.
        options.getAdapter().getView(3, null, options).findViewById(R.id.imageViewInfoButton).performClick();
        Intent intent = TestSupport.lastStarted(screen);
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mSteps.getJSONArray(0).getJSONObject(3).getString("title"), intent.getStringExtra("title"));
        assertEquals(mSteps.getJSONArray(0).getJSONObject(3).getString("content"), intent.getStringExtra("content"));

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // The whole page reaches the WebView, past the '#' in its style.
        String page = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("color:#fff") && page.endsWith(intent.getStringExtra("content") + "</div>"));
        // For this option the purple image shows, while the orange and blue images stay hidden.
        assertEquals(View.VISIBLE, info.findViewById(R.id.imageViewPurple).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.imageViewOrange).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.imageViewBlue).getVisibility());
    }

    @Test
    public void theFooterAppearsWithAllFourDoneSavesAndResets() throws Exception {
        // Steps 0 to 2 take options 0 to 2, and the footer stays absent until the fourth step is
        // done as well.
        for (int step = 0; step < 3; step++) {
            chooseOption(step, step);
        }
        assertEquals(0, mPlanList.getFooterViewsCount());
        chooseOption(3, 1);
        assertEquals(1, mPlanList.getFooterViewsCount());

        mMain.findViewById(R.id.buttonSave).performClick();
        Intent chooser = TestSupport.lastStarted(mMain);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        // The email text is the whole share string; option 1 of step 3 is JSON object 2, so the
        // fourth line ends with that object's title.
        assertEquals(Plan.getShareString(), email.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Plan.getShareString().contains("4. To help, I can "
                + mSteps.getJSONArray(3).getJSONObject(2).getString("title")));

        mMain.findViewById(R.id.buttonReset).performClick();
        // Idling lets the reset update the list: the footer goes, no step is done, and only step 0
        // is enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mPlanList.getFooterViewsCount());
        assertTrue(Plan.mPlanItems[0].mEnabled);
        for (int step = 0; step < 4; step++) {
            assertFalse(Plan.mPlanItems[step].mDone);
        }
        assertFalse(Plan.mPlanItems[1].mEnabled);
        assertEquals(mSteps.getJSONArray(0).getJSONObject(0).getString("title"), rowText(0));
    }

    @Test
    public void thingsToKeepInMindListOpensInfoAndGoodStuffOnlyTheFirstTime() throws Exception {
        for (int step = 0; step < 4; step++) {
            chooseOption(step, 0);
        }
        mMain.findViewById(R.id.buttonThingsToKeepInMind).performClick();
        Intent intent = TestSupport.lastStarted(mMain);
        assertEquals(ThingsToKeepInMind.class.getName(), intent.getComponent().getClassName());

        JSONArray things = LocalData.loadJSON(mMain, "plan.json").getJSONArray("things_to_keep_in_mind");
        ActivityController<ThingsToKeepInMind> controller = Robolectric.buildActivity(ThingsToKeepInMind.class, intent).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);
        // The list puts one header row ahead of the things, so row 2 opens thing 1.
        assertEquals(things.length() + 1, list.getAdapter().getCount());
        TestSupport.clickRow(list, 2);
        Intent info = TestSupport.lastStarted(controller.get());
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(things.getJSONObject(1).getString("title"), info.getStringExtra("title"));
        assertEquals(things.getJSONObject(1).getString("content"), info.getStringExtra("content"));

        // Stopping the list screen the first time starts GoodStuff, which is found through mMain's
        // started intents; tapping its mainFrame finishes it.
        controller.pause().stop();
        Intent goodStuff = TestSupport.lastStarted(mMain);
        assertEquals(GoodStuff.class.getName(), goodStuff.getComponent().getClassName());
        GoodStuff screen = Robolectric.buildActivity(GoodStuff.class, goodStuff).setup().get();
        screen.findViewById(R.id.mainFrame).performClick();
        assertTrue(screen.isFinishing());

        // A second visit to the list, stopped the same way, starts nothing.
        Robolectric.buildActivity(ThingsToKeepInMind.class, intent).setup().pause().stop();
        assertNull(TestSupport.lastStarted(mMain));
    }
}
