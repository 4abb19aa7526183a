/*
 * Settings screen for two alarms: a reminder with a chosen date, time and repeat interval, and a
 * tips alarm every 14 days. The reminder is stored field by field in the ReminderDateTime
 * preferences, with year -1 meaning none. setReminderNotification schedules the alarm, updates
 * both labels and saves, while cancelReminderNotification cancels and writes the empty values. The
 * date and repeat rows only show while the reminder switch is on, and both act on the saved
 * reminder. Both alarms broadcast to receivers through PendingIntents built the same way each
 * time, so a later cancel matches them.
 */
package au.com.elravik.checkin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Locale;

public class NotificationActivity extends Activity {

    /**
     * Order matters: values are saved as ordinals, and next() steps to the following constant,
     * with MONTHLY overriding it to wrap to NEVER, so repeated taps cycle NEVER, DAILY, WEEKLY,
     * MONTHLY, NEVER.
     */
    enum REPEAT_INTERVAL {
        NEVER,
        DAILY,
        WEEKLY,
        MONTHLY {
            @Override
            REPEAT_INTERVAL next(){
                return REPEAT_INTERVAL.values()[0];
            }
        };

        REPEAT_INTERVAL next(){
            return REPEAT_INTERVAL.values()[ordinal() + 1];
        }
    }

    /**
     * Holder for one reminder; month is zero-based as in Calendar.MONTH, which is why labels add
     * 1.
     */
    static class ReminderTime {
        int mYear;
        int mMonth;
        int mDay;
        int mHour;
        int mMinute;
        REPEAT_INTERVAL mRepeatInterval;

        ReminderTime(int year, int month, int day, int hour, int minute, REPEAT_INTERVAL ri){
            mYear = year;
            mMonth = month;
            mDay = day;
            mHour = hour;
            mMinute = minute;
            mRepeatInterval = ri;
        }
    }

    /**
     * Shared working calendar: setReminderNotification sets it to the reminder time, nextStart
     * reads that back, and the pickers take their defaults from it.
     */
    Calendar mCalendar;
    TextView mReminderDateTextView;
    TextView mRepeatTextView;
    REPEAT_INTERVAL mRepeatInterval = REPEAT_INTERVAL.NEVER;

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen to Firebase Analytics under the name Reminders each time it becomes
        // visible.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Reminders", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        mCalendar = Calendar.getInstance();
        mReminderDateTextView = (TextView) findViewById(R.id.textView4);
        mRepeatTextView = (TextView) findViewById(R.id.textView6);

        //Remind button
        final RelativeLayout remindMe = (RelativeLayout) findViewById(R.id.remindMe);
        remindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null when nothing is saved; the date picker then opens on mCalendar's date
                // instead.
                final ReminderTime reminderTime = getSavedReminderTime();

                int year = mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH);
                int date = mCalendar.get(Calendar.DAY_OF_MONTH);

                if(reminderTime != null){
                    year = reminderTime.mYear;
                    month = reminderTime.mMonth;
                    date = reminderTime.mDay;
                }

                new DatePickerDialog(NotificationActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                        // Only a callback from a picker still on screen goes on to open the time
                        // picker.
                        if (!datePicker.isShown())
                            return;
                        // Without a saved time the time picker opens one hour past mCalendar's
                        // hour, at the same minute.
                        int hour = mCalendar.get(Calendar.HOUR_OF_DAY) + 1;
                        int minute = mCalendar.get(Calendar.MINUTE);

                        if(null != reminderTime){
                            hour = reminderTime.mHour;
                            minute = reminderTime.mMinute;
                        }


                        new TimePickerDialog(NotificationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                if (!timePicker.isShown())
                                    return;
                                // Keeps the saved repeat interval and replaces only the date and
                                // time; this row is only visible while the switch is on, and
                                // turning it on always saves a reminder, so a saved one is
                                // expected here.
                                REPEAT_INTERVAL ri = getSavedReminderTime().mRepeatInterval;

                                setReminderNotification(new ReminderTime(year, month, day, hour, minute, ri));
                            }
                        }, hour, minute, true).show();
                    }
                }, year, month, date).show();

            }
        });

        // Hidden until the reminder switch is on; the restore code below decides the starting
        // state.
        remindMe.setVisibility(View.GONE);

        //Repeats
        final RelativeLayout repeat = (RelativeLayout) findViewById(R.id.repeatDuration);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReminderTime reminderTime = getSavedReminderTime();

                // Each tap moves to the next interval in the cycle and reschedules at once, e.g.
                // DAILY becomes WEEKLY.
                reminderTime.mRepeatInterval = reminderTime.mRepeatInterval.next();

                setReminderNotification(reminderTime);
            }
        });
        repeat.setVisibility(View.GONE);

        Switch theSwitch = (Switch) findViewById(R.id.switch1);
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // On: show the rows and schedule the saved reminder, or a default one hour from
                // now if none is saved. Off: hide them, cancel the alarm and clear the saved
                // reminder.
                if(b){
                    remindMe.setVisibility(View.VISIBLE);
                    repeat.setVisibility(View.VISIBLE);
                    setReminderNotification(getSavedReminderTime());
                }
                else{
                    remindMe.setVisibility(View.GONE);
                    repeat.setVisibility(View.GONE);
                    cancelReminderNotification();
                }
            }
        });

        Switch tipsSwitch = (Switch) findViewById(R.id.switch2);
        tipsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Toggling schedules or cancels the 14-day tips alarm and stores the switch state.
                if (b)
                    setTipsNotification();
                else
                    cancelTipsNotification();
            }
        });

        //restore previous reminder time
        SharedPreferences settings = getSharedPreferences("ReminderDateTime", MODE_PRIVATE);
        // A year of 0 or less, including the -1 written by saveReminderTime(null) and the default
        // for a missing key, means no reminder is saved.
        int year = settings.getInt("year", -1);
        if(year <= 0) {
            theSwitch.setChecked(false);
            cancelReminderNotification();
        } else {
            theSwitch.setChecked(true);
            // Reschedules the saved reminder, which also refreshes both labels from it.
            setReminderNotification(getSavedReminderTime());
        }

        //restore tips notification switch
        settings = getSharedPreferences("TipsNotification", MODE_PRIVATE);
        boolean tipsNotificationActive = settings.getBoolean("TipsNotificationActive",false);
        // The stored flag only sets the switch; setChecked calls the listener when the checked
        // state actually changes.
        tipsSwitch.setChecked(tipsNotificationActive);

        if(null != getActionBar()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow enabled above, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the reminder from preferences, or returns null when year is not positive; the
     * stored repeat ordinal indexes REPEAT_INTERVAL.values(), defaulting to NEVER.
     */
    ReminderTime getSavedReminderTime(){
        ReminderTime reminderTime = null;
        SharedPreferences settings = getSharedPreferences("ReminderDateTime", MODE_PRIVATE);
        int year = settings.getInt("year",-1);
        if(year > 0) {
            int month = settings.getInt("month",-1);
            int day = settings.getInt("day",-1);
            int hour = settings.getInt("hour",-1);
            int minute = settings.getInt("minute",-1);
            int repeat = settings.getInt("repeat",REPEAT_INTERVAL.NEVER.ordinal());
            reminderTime = new ReminderTime(year, month, day, hour, minute, REPEAT_INTERVAL.values()[repeat]);
        }
        return reminderTime;
    }

    /**
     * Null stores the empty state: -1 in every date field and NEVER for repeat. commit writes to
     * disk before returning.
     */
    void saveReminderTime(ReminderTime reminderTime){
        SharedPreferences settings = getSharedPreferences("ReminderDateTime", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        if(reminderTime == null){
            edit.putInt("year",-1);
            edit.putInt("month",-1);
            edit.putInt("day",-1);
            edit.putInt("hour",-1);
            edit.putInt("minute",-1);
            edit.putInt("repeat", REPEAT_INTERVAL.NEVER.ordinal());
        }else {
            edit.putInt("year", reminderTime.mYear);
            edit.putInt("month", reminderTime.mMonth);
            edit.putInt("day", reminderTime.mDay);
            edit.putInt("hour", reminderTime.mHour);
            edit.putInt("minute", reminderTime.mMinute);
            edit.putInt("repeat", reminderTime.mRepeatInterval.ordinal());
        }
        edit.commit();
    }

    void cancelReminderNotification(){
        //cancel Alarm
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationReceiver.class);
        // Same receiver class, request code 0 and flags as in setReminderNotification, so this
        // PendingIntent matches the scheduled one and cancel removes that alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        am.cancel(alarmIntent);
        saveReminderTime(null);
    }

    /**
     * Schedules the alarm, updates both labels and saves the reminder. Null means one hour from
     * now with no repeat, e.g. 14:35 becomes 15:35, and 23:35 becomes 00:35 on the next day.
     */
    void setReminderNotification(ReminderTime reminderTime){
        int year, month, day, hour, minute;
        REPEAT_INTERVAL ri;

        if(null == reminderTime){
            //init current time
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            // Adding to HOUR_OF_DAY rolls the day, month and year over as needed.
            mCalendar.add(Calendar.HOUR_OF_DAY, 1);
            year = mCalendar.get(Calendar.YEAR);
            month = mCalendar.get(Calendar.MONTH);
            day = mCalendar.get(Calendar.DAY_OF_MONTH);

            hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            minute = mCalendar.get(Calendar.MINUTE);
            ri = REPEAT_INTERVAL.NEVER;

            reminderTime = new ReminderTime(year, month, day, hour, minute, ri);
        } else {
            year = reminderTime.mYear;
            month = reminderTime.mMonth;
            day = reminderTime.mDay;
            hour = reminderTime.mHour;
            minute = reminderTime.mMinute;
            ri = reminderTime.mRepeatInterval;
        }

        // Only the date, hour and minute are set; seconds and milliseconds keep whatever mCalendar
        // already held.
        mCalendar.set(year, month, day, hour, minute);

        //update label
        String day_of_week = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
        // Day, then one-based month, year, then 24-hour time: Calendar month 2 and day 5 show as
        // 05/03, and 9:07 as 09:07.
        String label = String.format("%s, %02d/%02d/%d %02d:%02d", day_of_week, day, (month+1), year, hour, minute);
        mReminderDateTextView.setText(label);

        //start alarm
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // Clears any earlier alarm for this receiver so a reminder is never scheduled twice.
        am.cancel(alarmIntent);

        switch (ri) {
            case NEVER:
                // A one-off reminder is only set if its time is still ahead; repeating ones whose
                // start time has passed start at their next repeat instead.
                if(mCalendar.getTimeInMillis() > System.currentTimeMillis())
                    am.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), alarmIntent);
                mRepeatTextView.setText("Never");
                break;

            case DAILY:
                // setInexactRepeating lets the system shift delivery to batch alarms, so repeats
                // are not exact.
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextStart(AlarmManager.INTERVAL_DAY), AlarmManager.INTERVAL_DAY, alarmIntent);
                mRepeatTextView.setText("Daily");
                break;

            case WEEKLY:
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextStart(AlarmManager.INTERVAL_DAY * 7), AlarmManager.INTERVAL_DAY * 7, alarmIntent);
                mRepeatTextView.setText("Weekly");
                break;

            case MONTHLY:
                // A month is taken as 7 * 4 = 28 days, so repeats drift against calendar months.
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextStart(AlarmManager.INTERVAL_DAY * 7 * 4), AlarmManager.INTERVAL_DAY * 7 * 4, alarmIntent);
                mRepeatTextView.setText("Monthly");
                break;

        }

        //saved
        saveReminderTime(reminderTime);
    }

    /**
     * mCalendar's time while it is ahead; once it has passed, the first repeat after now, so a
     * repeating alarm never starts in the past.
     */
    long nextStart(long interval) {
        long start = mCalendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        // Otherwise whole intervals past now are skipped: a start 10 days ago with a 7-day
        // interval gives 10 / 7 = 1, plus 1 is 2, so start + 14 days, 4 days from now; a start
        // equal to now also moves one interval ahead.
        return start > now ? start : start + ((now - start) / interval + 1) * interval;
    }
    /**
     * Cancels the tips alarm with a PendingIntent matching the one setTipsNotification made, then
     * records the switch as off.
     */
    public void cancelTipsNotification() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, NotificationTipReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        am.cancel(alarmIntent);
        SharedPreferences settings = getSharedPreferences("TipsNotification", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("TipsNotificationActive",false);
        edit.commit();

    }
    /**
     * Cancelling first means turning tips on again restarts the 14-day count from now; the
     * elapsed-realtime clock counts from boot and ignores changes to wall-clock time.
     */
    public void setTipsNotification() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, NotificationTipReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        am.cancel(alarmIntent);

        // Repeat every 14 days, first one 14 days from now
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 14*AlarmManager.INTERVAL_DAY,14*AlarmManager.INTERVAL_DAY, alarmIntent);
        SharedPreferences settings = getSharedPreferences("TipsNotification", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("TipsNotificationActive",true);
        edit.commit();

    }



}
