/*
 * Runs the reminder path end to end: the alarm receiver starts the goal service, the service posts
 * notifications for food groups that are below their daily goal, and tapping one opens
 * MainActivity. setUp leaves today's fruit at its goal and vegetables without check-ins, and
 * enables reminders for both groups. alarm() replays what the system does: the broadcast, the
 * started service, its intent handling and release of the wake lock. Notifications are looked up
 * by the group's full pyramid drawable id.
 */
package de.velmefen.android.ernaehrungspyramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.PyramidFragment;
import de.velmefen.android.ernaehrungspyramide.notifications.AidAlarmReceiver;
import de.velmefen.android.ernaehrungspyramide.notifications.AidGoalNotifyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Method;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Drawable ids that name a food group; the settings and the notification manager are keyed by
     * them.
     */
    private static final int VEGETABLES = R.drawable.group5b_pyramide_full;
    private static final int FRUIT = R.drawable.group5a_pyramide_full;
    private Application context;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSingletons.reset();
        context = RuntimeEnvironment.getApplication();
        DataProvider data = DataProvider.getInstance(context);
        data.onStartUp();
        PreferenceHelper.showTour(false);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fruit is at its goal today, vegetables have none.
        for (FoodEntry food : data.onGetFoodList()) {
            // Picks the first food with fruit and no vegetables and adds 2 ÷ its fruit portion, so
            // today's fruit total is exactly 2.
            if (food.getPortionSizeFruits() > 0 && food.getPortionSizeVegetables() == 0) {
                data.addFoodToHistory(2f / food.getPortionSizeFruits(), new Date(), food.getId());
                break;
            }
        }
        Settings settings = new Settings();
        // Reminders are turned on for both groups, so the only difference between them is the
        // amount eaten today.
        settings.setStatusShowNotification(VEGETABLES, true);
        settings.setStatusShowNotification(FRUIT, true);
    }

    /** Sends the alarm's broadcast and runs the service it starts, as the system would. */
    private void alarm() throws Exception {
        // The receiver starts the goal service instead of posting anything itself; the started
        // service intent is taken from the shadow application.
        new AidAlarmReceiver().onReceive(context, new Intent());
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AidGoalNotifyService.class.getName(), started.getComponent().getClassName());
        AidGoalNotifyService service = Robolectric.buildService(AidGoalNotifyService.class, started).create().get();
        // onHandleIntent is not public, so it is called through reflection on the service built
        // from the same intent.
        Method handle = AidGoalNotifyService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        // After the work the last wake lock is no longer held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private Notification reminder(int group) {
        return shadowOf(notifications).getNotification(group);
    }

    @Test
    public void alarmRemindsOfGroupsBelowTheirGoal() throws Exception {
        alarm();
        // Only vegetables are below goal, so one notification is posted and none for fruit.
        assertEquals(1, shadowOf(notifications).size());
        Notification vegetables = reminder(VEGETABLES);
        // Index 2 of the group names is the vegetable group; the text counts today's 0 of 3
        // portions.
        String group = context.getResources().getStringArray(R.array.food_groups)[2];
        assertEquals(group + ": heute 0 von 3 Portionen", shadowOf(vegetables).getContentText().toString());
        assertNull(reminder(FRUIT));

        // within the chosen interval (15 minutes) no second reminder
        notifications.cancelAll();
        // A second alarm right after posts nothing even though the earlier reminder was cancelled.
        alarm();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void remindersOffGiveNone() throws Exception {
        // The general switch turns all reminders off, whatever the per-group settings are.
        new Settings().setStatusShowNotifications(false);
        alarm();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void reminderOpensThePyramidAndSilencesItsGroupForTheDay() throws Exception {
        // a start that didn't come from a reminder changes nothing
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity without a reminder intent leaves the group's reminders active.
        assertTrue(new Settings().isActiveNotificationsForFoodGroup(VEGETABLES));

        alarm();
        // The reminder's pending intent targets MainActivity.
        Intent tapped = shadowOf(reminder(VEGETABLES).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // The tap starts the app anew (a running MainActivity takes it through onNewIntent instead).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof PyramidFragment);
        // Arriving from the reminder shows the pyramid, turns that group's reminders off and
        // removes its notification.
        assertFalse(new Settings().isActiveNotificationsForFoodGroup(VEGETABLES));
        assertNull(reminder(VEGETABLES));
    }
}
