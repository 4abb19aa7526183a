/*
 * Runs as queued background work and posts the reminder notification, which opens MainActivity
 * with an extra marking that it came from here. On Android 8 and later it makes sure the
 * notification channel exists before posting, since notifications without a channel are not shown
 * there.
 */
package au.com.elravik.checkin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

public class NotificationService extends JobIntentService {
    static final String CHANNEL_ID = "elravik_checkin";
    /**
     * Used both as the JobIntentService job id and as the notification id, so each new reminder
     * replaces the previous one rather than stacking.
     */
    static final int NOTIFY_ID = 1000;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationService.class, NOTIFY_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Create a notification manager object.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create the notification
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.putExtra("started_from", "notification_service"); // telling my base activity that started from my service
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this MainActivity intent and refreshes
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.notification_remind_title))
                .setContentText(getString(R.string.notification_remind_body))
                .setChannelId(CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Setup notification channel for API >= 26, it is required for API >= 26
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every run leaves one channel.
            notificationManager.createNotificationChannel(createNotificationChannel(this));
        }

        // Issue the notification
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    static NotificationChannel createNotificationChannel(Context context) {
        CharSequence name = context.getString(R.string.notification_channel_name);
        // High importance lets the notification make sound and appear as a heads-up, subject to
        // user settings.
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Create the channel
        return new NotificationChannel(
                CHANNEL_ID,
                name,
                importance
        );
    }
}
