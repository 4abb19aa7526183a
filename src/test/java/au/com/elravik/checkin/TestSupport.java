package au.com.elravik.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 20 s");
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

    /** A request to the tips server as the app makes it, with its token; the answer's JSON. */
    static JSONObject api(String method, String path, String body) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.SERVER_URL) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("TOKEN_AUTHORIZATION", context.getString(R.string.TOKEN_AUTHORIZATION));
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
