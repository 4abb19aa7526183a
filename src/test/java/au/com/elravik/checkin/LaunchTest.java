/*
 * Checks what MainActivity shows at launch: four action bar tabs with Plan selected, the image
 * loader initialised, and a dialog with three buttons. Each button dismisses the dialog, and two
 * of them also open web pages. It also checks that only the first launch starts the welcome
 * screen.
 */
package au.com.elravik.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsFourTabsAndTheDecommissionDialog() {
        MainActivity activity = TestSupport.launchMain(null);
        ActionBar bar = activity.getActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("Plan", bar.getTabAt(0).getText());
        assertEquals("Review", bar.getTabAt(1).getText());
        assertEquals("Tips", bar.getTabAt(2).getText());
        assertEquals("Resources", bar.getTabAt(3).getText());
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof PlanFragment);
        assertTrue(ImageLoader.getInstance().isInited());

        // The dialog is raised by the launch itself and found as the latest dialog that
        // Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_learn_more).performClick();
        assertFalse(dialog.isShowing());
        Intent link = TestSupport.lastStarted(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://support.example/get-support/have-the-conversation", link.getDataString());

        // Every button dismisses the dialog, so it is shown again before the next button is tried.
        dialog.show();
        dialog.findViewById(R.id.button_support).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://support.example/get-support", TestSupport.lastStarted(activity).getDataString());

        dialog.show();
        dialog.findViewById(R.id.button_close).performClick();
        assertFalse(dialog.isShowing());
        // Close opens nothing, so no new started intent follows it.
        assertNull(TestSupport.lastStarted(activity));
    }

    @Test
    public void welcomeOpensOnTheFirstLaunchOnly() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // Tapping the mainFrame view finishes the welcome screen, as it does in GoodStuff.
        screen.findViewById(R.id.mainFrame).performClick();
        assertTrue(screen.isFinishing());

        // Both launches run in one test, so whatever the first launch stores about the welcome is
        // still there for the second, which starts no activity.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
