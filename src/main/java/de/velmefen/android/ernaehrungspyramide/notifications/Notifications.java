package de.velmefen.android.ernaehrungspyramide.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

/**
 * Handles the intent of a tapped goal reminder.
 */
public class Notifications {
    private static final String TAG = Global.LOG_PREFIX + Notifications.class.getSimpleName();
    /**
     * The food group (its pyramid drawable id) of a reminder; also the reminder's notification id.
     */
    public static final String INTENT_EXTRA_FOOD_GROUP = Notifications.class.getName() + ".INTENT_EXTRA_FOOD_GROUP";

    /**
     * Silences the reminders of the intent's food group for the rest of the day and removes its
     * notification. The extra is removed, so a later resume with the same intent changes nothing;
     * an intent without it is left alone.
     */
    public static void manageNotification(Context context, Intent intent) {
        // Resource ids are never 0, so the default 0 can only mean "no reminder intent".
        int group = intent.getIntExtra(INTENT_EXTRA_FOOD_GROUP, 0);
        if (group == 0) {
            return;
        }
        // Removed before any other step, so a resume with this intent returns early even if a
        // later step throws.
        intent.removeExtra(INTENT_EXTRA_FOOD_GROUP);
        Rlog.d(TAG, "Reminder opened for group " + group);
        new Settings().deactivateNotificationsForFoodGroupForRestOfDay(group);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id AidGoalNotifyService posted under: the group drawable id.
        manager.cancel(group);
    }
}
