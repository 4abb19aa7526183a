package au.com.elravik.checkin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Started service that posts a single tip notification each time it is started. It is not kept
 * running afterwards.
 */
public class NotificationTipService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("started_from", "notification_service");
        i.putExtra("notification_type", "tip");

        // Request code 1, not the reminder's 0, keeps this PendingIntent apart from the reminder
        // notification's; FLAG_UPDATE_CURRENT refreshes its extras on each start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.notification_remind_title))
                .setContentText("Check out a random tip from the Check-in app.")
                .setChannelId(NotificationService.CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The tip goes to the reminder's channel, which API >= 26 needs before it shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationService.createNotificationChannel(this));
        }

        Notification notification = builder.build();
        // The fixed id 1 replaces any earlier tip notification rather than stacking a new one.
        notificationManager.notify(1, notification);
        stopSelf(startId);

        // Don't auto restart this service if it's killed
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service only works through startService.
        return null;
    }
}
