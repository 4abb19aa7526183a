/*
 * Starts whichever activity the manifest marks as the launcher and lets its pending work settle.
 * It then prints every visible, non-empty text view on the screen and in any dialog still showing
 * on top. Finally it draws the window into target/screen.png. The tips server runs for the whole
 * launch and is stopped afterwards, even when a step throws.
 */
package au.com.elravik.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tipsserver.TipsServer;

/**
 * The README's start, not one of the tests: runs the manifest's launcher activity under
 * Robolectric with the tips server stand-in running, prints what the screen shows and saves
 * target/screen.png. mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TipsServer server = TestSupport.startTipsServer();
        try {
            // The class comes from the package manager's launch intent, so the screen that opens
            // follows the manifest rather than a fixed class, and that same intent is handed to
            // the activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Twenty rounds of running the main looper, with 50 ms pauses between them, give work
            // finishing on other threads about one second to post its results before the screen is
            // read.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Screen of " + launcher.getSimpleName() + " (" + activity.getTitle() + "):");
            print(activity.getWindow().getDecorView(), "  ");
            // Only the most recently created dialog is printed, and only while it is still
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on top:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and draw renders the whole view
            // tree into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children. Visible groups
        // are walked depth first, keeping the same indent at every level.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
