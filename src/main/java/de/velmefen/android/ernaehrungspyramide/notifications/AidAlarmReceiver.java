/*
 * Schedules and handles the repeating broadcast that drives goal notifications. startAlarm cancels
 * any earlier alarm for this receiver and sets a wake-up alarm starting at the next quarter hour.
 * It repeats every fifteen minutes, or every minute when Global.DEBUG is set. onReceive runs
 * startAlarm again after a device boot. For any other broadcast, such as the alarm itself, it
 * starts AidGoalNotifyService under a wake lock.
 */
package de.velmefen.android.ernaehrungspyramide.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.util.Calendar;
import java.util.Date;

/**
 * Alarm receiver used for notifications module.
 */
public class AidAlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * Repeat intervals in milliseconds; fifteen minutes is 900000.
     */
    private static final long DELAY_FIFTEEN_MINUTES = 1000 * 60 * 15;
    private static final long DELAY_ONE_MINUTES = 1000 * 60;
    private static String TAG = Global.LOG_PREFIX + AidAlarmReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is only logged, so it never leaves onReceive.
        try {
            Rlog.d(TAG, "Broadcast event received: " + intent.getAction());
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // Restart alarms if the app receives BOOT_COMPLETED
                startAlarm(context);
            } else {
                // Start the service with a wakelock
                Intent wakefulIntent = new Intent(context, AidGoalNotifyService.class);
                // startWakefulService holds a wake lock while the service starts, and the service
                // is expected to release it through completeWakefulIntent.
                startWakefulService(context, wakefulIntent);
            }
        } catch (Exception e) {
            Rlog.e(TAG, e);
        }
    }

    public static void startAlarm(Context context) {
        Rlog.d(TAG, "Starting alarm for notifications");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AidAlarmReceiver.class);
        // Request code 0 and the same explicit intent give the same PendingIntent on each call, so
        // the cancel below removes the alarm set by an earlier call before the new one is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(pendingIntent);
        long nextStartTime = calculateNext15MinForStartTime();

        Rlog.d(TAG, "Alarm scheduled at: " + (new Date(nextStartTime).toString()));

        if (Global.DEBUG){
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextStartTime, DELAY_ONE_MINUTES, pendingIntent);
        }else{
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextStartTime, DELAY_FIFTEEN_MINUTES, pendingIntent);
        }
    }

    private static void stopAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(context, AidAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Returns the current time rounded up to the next quarter hour, with seconds and milliseconds
     * cleared. Example: 10:07:30 gives ceil(7/15)=1, so 10:15:00. 10:50 gives 4, so the minute is
     * zeroed and an hour added, giving 11:00:00. At exactly 10:15:20 it gives 1, so 10:15:00,
     * slightly in the past.
     */
    private static long calculateNext15MinForStartTime() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        // Round up to the next quarter of an hour
        int nextPart = (int) Math.ceil(minute / 15d);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        if (nextPart == 4) {
            calendar.set(Calendar.MINUTE, 0);
            // Adding to HOUR_OF_DAY rolls over into the next day, so 23:50 becomes 00:00 of the
            // following day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            calendar.set(Calendar.MINUTE, nextPart * 15);
        }

        return calendar.getTimeInMillis();
    }

    private static void scheduleAlarmAtWithRepetitionEach24HOurs(Context context, int hour) {
        scheduleAlarmAtWithRepetitionEach24HOurs(context, hour, 0);
    }

    private static void scheduleAlarmAtWithRepetitionEach24HOurs(Context context, int hour, int minutes) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AidAlarmReceiver.class);

        // The request code is the hour and minutes joined as decimal text. This keeps alarms at
        // different times apart, such as 8:00 (80) and 18:30 (1830).
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.valueOf("" + hour + minutes), intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is today at the given time, even when that time has already passed.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);

        // Repeats once a day from that first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Rlog.v(TAG, "Alarm programmed at" + calendar.getTime().toString());
    }
}
