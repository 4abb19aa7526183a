/*
 * Application subclass whose creation adds nothing to the platform's default startup.
 */
package au.com.elravik.checkin;

import android.app.Application;

public class ElraVikCheckInApp extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
    }
}
