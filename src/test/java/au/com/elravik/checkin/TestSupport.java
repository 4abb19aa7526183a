package au.com.elravik.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import tipsserver.TipsServer;

/** Helpers the tests share: the app as it starts, and waits for the server's answers. */
final class TestSupport {
    private TestSupport() {
    }

    /** MainActivity as the launcher starts it, after its first launch (no welcome screen). */
    static MainActivity launchMain(Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppStartup", 0)
                .edit().putBoolean("already_launched", true).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The stand-in on the port of the app's SERVER_URL, with the app's token. */
    static TipsServer startTipsServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port = Uri.parse(context.getString(R.string.SERVER_URL)).getPort();
        return new TipsServer(new File("stubs"), port, context.getString(R.string.TOKEN_AUTHORIZATION)).start();
    }

    /** Runs the main looper until the condition holds: the HTTP answers arrive there. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /** The activity the code started last, with earlier ones dropped. */
    static Intent lastStarted(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return last;
    }

    /** A tap on the list's row at position, as the list reports it to its listener. */
    static void clickRow(ListView list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }
}
