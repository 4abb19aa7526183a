/*
 * Receives the reminder alarm broadcast scheduled by NotificationActivity and hands the work to
 * NotificationService, which posts the reminder notification.
 */
package au.com.elravik.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        NotificationService.enqueueWork(context, serviceIntent);
    }
}
