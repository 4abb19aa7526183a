/*
 * Exercises the reminders screen and the alarms and notifications behind it, using Robolectric's
 * alarm, notification and job scheduler shadows. The reminder switch (switch1) schedules a
 * wall-clock alarm for NotificationReceiver, which the date and time pickers and the repeat row
 * then reschedule. The tips switch (switch2) schedules a fortnightly elapsed-time alarm for
 * NotificationTipReceiver. Switch states, times and repeat choices are read again from a freshly
 * built screen to show that they persist. Firing each alarm is followed through to its posted
 * notification and to the MainActivity tab and dialog that its content intent opens.
 */
package au.com.elravik.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's alarm manager; every alarm lookup below reads its scheduled
     * list.
     */
    private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager mNotifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    private static NotificationActivity openReminders() {
        return Robolectric.buildActivity(NotificationActivity.class).setup().get();
    }

    private static String text(NotificationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The alarm scheduled for the receiver class, or null. */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        // An alarm is matched by the component class of the intent saved in its PendingIntent, and
        // the first match wins, so if two alarms targeted one receiver only one would be seen.
        for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Picks the date, then the time, in the pickers that the date row opens. */
    private static void pick(NotificationActivity screen, int year, int month, int day, int hour, int minute) {
        // Clicking the date row opens the date picker; confirming the date leads on to the time
        // picker.
        screen.findViewById(R.id.remindMe).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm click posted, so afterwards the latest dialog is the time
        // picker rather than the date picker.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theReminderIsScheduledPickedRepeatedKeptAndCancelled() {
        NotificationActivity screen = openReminders();
        Switch reminder = (Switch) screen.findViewById(R.id.switch1);
        assertFalse(reminder.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.remindMe).getVisibility());
        assertNull(alarmFor(NotificationReceiver.class));

        // The time is read before the switch goes on, so the default trigger should land one hour
        // later; a slack of 60000 ms absorbs the time the switch handling takes.
        long now = System.currentTimeMillis();
        reminder.setChecked(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.repeatDuration).getVisibility());
        ScheduledAlarm alarm = alarmFor(NotificationReceiver.class);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - AlarmManager.INTERVAL_HOUR) < 60000);
        assertEquals("Never", text(screen, R.id.textView6));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The expected label is built from the alarm's own trigger time as dd/MM/yyyy HH:mm in the
        // default time zone; substring(5) drops a five-character weekday prefix such as "Mon, ".
        assertEquals(String.format("%02d/%02d/%d %02d:%02d", at.get(Calendar.DAY_OF_MONTH), at.get(Calendar.MONTH) + 1,
                at.get(Calendar.YEAR), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)), text(screen, R.id.textView4).substring(5));

        // Picking next year keeps the moment in the future, so the one-off alarm is scheduled for
        // it.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pick(screen, year, Calendar.MARCH, 4, 9, 30);
        // The leading weekday word is swapped for Thu before the comparison, so only the date and
        // time are checked, whatever weekday 4 March falls on.
        assertEquals("Thu, 04/03/" + year + " 09:30", text(screen, R.id.textView4).replaceFirst("^\\w+", "Thu"));
        at.set(year, Calendar.MARCH, 4, 9, 30);
        // Whole minutes are compared because set() leaves the seconds and milliseconds that at
        // kept from the earlier trigger time.
        assertEquals(at.getTimeInMillis() / 60000, alarmFor(NotificationReceiver.class).triggerAtTime / 60000);

        // The repeat row cycles and wraps from Monthly back to Never, rescheduling each time.
        String[] labels = {"Daily", "Weekly", "Monthly", "Never"};
        // Monthly is 28 days, and Never has interval 0, which means a one-off alarm.
        long[] intervals = {AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 28, 0};
        for (int i = 0; i < labels.length; i++) {
            screen.findViewById(R.id.repeatDuration).performClick();
            assertEquals(labels[i], text(screen, R.id.textView6));
            assertEquals(intervals[i], alarmFor(NotificationReceiver.class).interval);
            // After each click exactly one alarm exists, so rescheduling replaces the earlier
            // alarm instead of adding another.
            assertEquals(1, mAlarms.getScheduledAlarms().size());
        }
        // A fifth click wraps from Never back to Daily, the state the reopened screen must load.
        screen.findViewById(R.id.repeatDuration).performClick();

        NotificationActivity reopened = openReminders();
        assertTrue(((Switch) reopened.findViewById(R.id.switch1)).isChecked());
        // The reopened screen shows the same date text, so the picked time is stored and not only
        // displayed.
        assertEquals(text(screen, R.id.textView4), text(reopened, R.id.textView4));
        assertEquals("Daily", text(reopened, R.id.textView6));

        ((Switch) reopened.findViewById(R.id.switch1)).setChecked(false);
        // Switching off cancels the alarm and hides the date row, and the next screen opens with
        // the switch off.
        assertNull(alarmFor(NotificationReceiver.class));
        assertEquals(View.GONE, reopened.findViewById(R.id.remindMe).getVisibility());
        assertFalse(((Switch) openReminders().findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void aOneOffReminderInThePastIsNotScheduled() {
        NotificationActivity screen = openReminders();
        ((Switch) screen.findViewById(R.id.switch1)).setChecked(true);
        // Last year's date puts the one-off reminder in the past, so no alarm is set, while the
        // chosen time is still shown.
        pick(screen, Calendar.getInstance().get(Calendar.YEAR) - 1, Calendar.JUNE, 1, 12, 0);
        assertNull(alarmFor(NotificationReceiver.class));
        assertTrue(text(screen, R.id.textView4).endsWith("01/06/" + (Calendar.getInstance().get(Calendar.YEAR) - 1) + " 12:00"));

        // Repeating from that start time starts at its next repeat, here and on every opening.
        screen.findViewById(R.id.repeatDuration).performClick();
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(NotificationReceiver.class).interval);
        // After a fresh opening the wait must fall in the range (0, INTERVAL_DAY], the next daily
        // repeat after now.
        openReminders();
        long wait = alarmFor(NotificationReceiver.class).triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void theTipsSwitchSetsAFortnightlyAlarmKeptUntilSwitchedOff() {
        NotificationActivity screen = openReminders();
        ((Switch) screen.findViewById(R.id.switch2)).setChecked(true);
        ScheduledAlarm alarm = alarmFor(NotificationTipReceiver.class);
        // The tips alarm counts elapsed time since boot, unlike the wall-clock reminder, and
        // repeats every 14 days without touching the reminder alarm.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(14 * AlarmManager.INTERVAL_DAY, alarm.interval);
        assertNull(alarmFor(NotificationReceiver.class));

        NotificationActivity reopened = openReminders();
        assertTrue(((Switch) reopened.findViewById(R.id.switch2)).isChecked());
        assertNotNull(alarmFor(NotificationTipReceiver.class));
        ((Switch) reopened.findViewById(R.id.switch2)).setChecked(false);
        assertNull(alarmFor(NotificationTipReceiver.class));
        assertFalse(((Switch) openReminders().findViewById(R.id.switch2)).isChecked());
    }

    @Test
    public void theReminderAlarmPostsANotificationThatOpensTheReminderAlert() {
        ((Switch) openReminders().findViewById(R.id.switch1)).setChecked(true);
        // Firing runs NotificationReceiver, whose work appears as a pending job with id NOTIFY_ID
        // in the job scheduler.
        mAlarms.fireAlarm(alarmFor(NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(mContext.getSystemService(android.app.job.JobScheduler.class)).getPendingJob(NotificationService.NOTIFY_ID));

        // The service is built here and onHandleWork is called directly, rather than the scheduled
        // job being run.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleWork(new Intent(mContext, NotificationService.class));
        // The reminder is posted under NOTIFY_ID with the reminder title and body strings, and
        // channel CHANNEL_ID now exists.
        Notification notification = shadowOf(mNotifications).getNotification(NotificationService.NOTIFY_ID);
        assertEquals(mContext.getString(R.string.notification_remind_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(mContext.getString(R.string.notification_remind_body), shadowOf(notification).getContentText().toString());
        assertNotNull(mNotifications.getNotificationChannel(NotificationService.CHANNEL_ID));

        // A tip notification posted afterwards leaves the reminder's content intent as it was.
        Robolectric.buildService(NotificationTipService.class).create().startCommand(0, 1);
        // Launching the content intent's saved intent keeps the Plan tab (index 0) selected and
        // shows the reminder alert.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = TestSupport.launchMain(open);
        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
        assertTrue(reminderAlertShown());
    }

    @Test
    public void theTipsAlarmPostsANotificationThatOpensTheTipsTab() throws Exception {
        ((Switch) openReminders().findViewById(R.id.switch2)).setChecked(true);
        mAlarms.fireAlarm(alarmFor(NotificationTipReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The tips receiver starts NotificationTipService directly, seen as the next started
        // service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationTipService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(NotificationTipService.class, started).create().startCommand(0, 1);
        // The tip notification uses id 1, the reminder's title string and the same channel.
        Notification notification = shadowOf(mNotifications).getNotification(1);
        assertEquals(mContext.getString(R.string.notification_remind_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(NotificationService.CHANNEL_ID, notification.getChannelId());
        assertNotNull(mNotifications.getNotificationChannel(NotificationService.CHANNEL_ID));

        // The tips server runs only while the Tips tab loads, and is stopped even if an assertion
        // fails.
        tipsserver.TipsServer server = TestSupport.startTipsServer();
        try {
            MainActivity main = TestSupport.launchMain(shadowOf(notification.contentIntent).getSavedIntent());
            // The tip notification opens the Tips tab (index 2) with no alert; idleUntil then
            // waits until the tips fragment's text view has text.
            assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
            assertFalse(reminderAlertShown());
            TestSupport.idleUntil(() -> ((TextView) MainActivity.mTipsFragment.getView().findViewById(R.id.textView)).length() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void onlyTheTipTypeSelectsTheTipsTabAndOtherTypesShowTheAlert() {
        // A hand-built intent with the notification extras but type "reminder" stays on Plan and
        // shows the alert.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("started_from", "notification_service");
        intent.putExtra("notification_type", "reminder");
        MainActivity main = TestSupport.launchMain(intent);
        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
        assertTrue(reminderAlertShown());
    }

    private boolean reminderAlertShown() {
        // Scans every dialog shown so far, counting only a showing AlertDialog titled with the
        // reminder title. String.valueOf keeps a null title from failing the comparison.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && mContext.getString(R.string.notification_remind_title).equals(String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getTitle()))) {
                return true;
            }
        }
        return false;
    }
}
