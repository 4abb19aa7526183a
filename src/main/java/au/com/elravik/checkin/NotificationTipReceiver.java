/*
 * Receives the 14-day tips alarm set by NotificationActivity and starts NotificationTipService
 * with a plain intent carrying no extras.
 */
package au.com.elravik.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationTipReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationTipService.class));
    }
}
