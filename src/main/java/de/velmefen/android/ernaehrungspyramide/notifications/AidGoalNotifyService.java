package de.velmefen.android.ernaehrungspyramide.notifications;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import de.velmefen.android.ernaehrungspyramide.App;
import de.velmefen.android.ernaehrungspyramide.MainActivity;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.PyramidFragment;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.util.Calendar;

/**
 * Started by AidAlarmReceiver every quarter hour under a wake lock. At the reminder interval of the
 * settings it posts one notification per food group whose reminder is on and whose portions of
 * today are below the goal.
 */
public class AidGoalNotifyService extends IntentService {
    private static final String TAG = Global.LOG_PREFIX + AidGoalNotifyService.class.getSimpleName();
    private static final String CHANNEL_ID = "goals";
    /**
     * Time of the last posted reminders, in the preferences of App.
     */
    private static final String LAST_REMINDER = AidGoalNotifyService.class.getName() + ".LAST_REMINDER";
    /**
     * Minutes between reminders per position of R.array.notifications_period (15 min to 3 h).
     */
    private static final int[] PERIOD_MINUTES = {15, 30, 60, 120, 180};
    /**
     * Alarms are inexact, so an alarm up to this much early still counts as due.
     */
    private static final long ALARM_SLACK = 1000 * 60;

    public AidGoalNotifyService() {
        super("AidGoalNotifyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception is logged and swallowed, so a failed check never crashes the service.
        try {
            notifyGoals();
        } catch (Exception e) {
            Rlog.e(TAG, e);
        } finally {
            // Completing in finally releases the wake lock of AidAlarmReceiver even when
            // notifyGoals throws.
            AidAlarmReceiver.completeWakefulIntent(intent);
        }
    }

    private void notifyGoals() {
        Settings settings = new Settings();
        if (!settings.getStatusShowNotification()) {
            return;
        }
        SharedPreferences prefs = App.getSharedPreferences();
        long now = System.currentTimeMillis();
        // Example: position 1 is 30 min, so 1,800,000 - 60,000 = 1,740,000 ms must have passed
        // since the last reminder. A missing value reads as 0, which makes the first check due.
        // The period setting must be a position 0-4 of PERIOD_MINUTES.
        if (now - prefs.getLong(LAST_REMINDER, 0) < PERIOD_MINUTES[settings.getNotificationPeriod()] * 60 * 1000L - ALARM_SLACK) {
            return;
        }

        // getFoodHistory excludes both bounds, so the range starts just before midnight.
        Calendar today = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
        // Cloned before the shift below, so tomorrow stays exactly the next midnight.
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        today.add(Calendar.MILLISECOND, -1);
        FoodEntry eaten = PyramidFragment.analyzeFoodEntries(DataProvider.getInstance(getApplicationContext())
                .getFoodHistory(today.getTime(), tomorrow.getTime()));

        String[] groupNames = getResources().getStringArray(R.array.food_groups);
        boolean posted = false;
        // Groups, names and Settings.FoodGroups share the order of Helper.foodIcons.
        for (int i = 0; i < groupNames.length; i++) {
            int group = Helper.foodIcons[i];
            float portions = Helper.getPortions(eaten, Settings.FoodGroups.values()[i]);
            float goal = settings.getFoodLimit(group);
            if (settings.getStatusShowNotification(group) && settings.isActiveNotificationsForFoodGroup(group) && portions < goal) {
                postReminder(group, getString(R.string.reminder_text_argGroup_argPortions_argGoal, groupNames[i], Helper.formatPortions(portions), Helper.formatPortions(goal)));
                posted = true;
            }
        }
        // The time only advances when a reminder was posted, so with all goals met every
        // quarter-hour alarm checks again.
        if (posted) {
            prefs.edit().putLong(LAST_REMINDER, now).apply();
        }
    }

    /**
     * The reminder opens the pyramid tab and carries its group for Notifications.manageNotification.
     */
    private void postReminder(int group, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again posts nothing new, so this runs before every
            // reminder.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.INTENT_EXTRA_SELECTED_TAB, MainActivity.TAB_PYRAMID);
        intent.putExtra(Notifications.INTENT_EXTRA_FOOD_GROUP, group);
        // The group as request code keeps one PendingIntent per group; with a shared code,
        // FLAG_UPDATE_CURRENT would overwrite the group extra of the other reminders.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, group, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The group is the notification id, so a later reminder for a group replaces its earlier
        // one, and manageNotification cancels it by the same id.
        manager.notify(group, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
        Rlog.d(TAG, "Reminder posted: " + text);
    }
}
