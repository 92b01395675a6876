/*
 * Robolectric tests of the goals screen, the badge album and badge awards. Each test starts from
 * reset singletons and loaded data with the tour off, then drives MainActivity, FoodDetailActivity
 * or AddActivity through clicks and checks what was stored. earned reads a badge row straight from
 * the database by type and setting, so awards are checked apart from what the screens show. The
 * main looper is idled after navigation so fragment transactions finish before views are looked
 * up.
 */
package de.velmefen.android.ernaehrungspyramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddActivity;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeAlbumFragment;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.DbHelper;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntryDao;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.MyGoalsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GoalsBadgesTest {
    private Context context;
    private DataProvider data;

    @Before
    public void setUp() throws Exception {
        TestSingletons.reset();
        context = RuntimeEnvironment.getApplication();
        data = DataProvider.getInstance(context);
        data.onStartUp();
        // Set before any activity is built, so the screens open with the tour off.
        PreferenceHelper.showTour(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * greenDAO's unique() gives null when no row matches, so an unknown type and setting pair ends
     * in a NullPointerException rather than false.
     */
    private boolean earned(int type, String setting) {
        BadgeEntry badge = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder()
                .where(BadgeEntryDao.Properties.BadgeType.eq(type), BadgeEntryDao.Properties.BadgeSetting.eq(setting)).unique();
        return badge.getActivated();
    }

    /** Opens "Meine Ziele" from the More list and returns its view. */
    private View openGoals(MainActivity activity) {
        activity.onMoreMenuClick(1);
        // Idling commits the fragment transaction; without it the content frame would still hold
        // the previous fragment.
        idle();
        Fragment goals = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(goals instanceof MyGoalsFragment);
        return goals.getView();
    }

    @Test
    public void changedGoalIsStoredForThePyramid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) openGoals(activity).findViewById(R.id.ll_goals);
        assertEquals(8, rows.getChildCount());
        // Row 2 is vegetables (3 portions by default), row 7 extras (1 portion).
        rows.getChildAt(2).findViewById(R.id.btn_goal_plus).performClick();
        rows.getChildAt(7).findViewById(R.id.btn_goal_minus).performClick();
        // Two minus clicks on extras still leave 0.5, as asserted below, not 0.
        rows.getChildAt(7).findViewById(R.id.btn_goal_minus).performClick();

        // The pyramid's bars and the badge rules read the goals by food group.
        Settings settings = new Settings();
        assertEquals(3.5f, settings.getFoodLimit(Settings.FoodGroups.VEGETABLE), 0f);
        assertEquals(0.5f, settings.getFoodLimit(Settings.FoodGroups.SWEET), 0f);
        activity.onTopMenuClick(activity.findViewById(R.id.rb_pyramide));
        idle();
        // Bar 6 from the top is vegetables.
        ViewGroup vegetables = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_bars)).getChildAt(6);
        // The vegetable bar's third child shows its goal as "/ 3,5".
        assertTrue(((TextView) vegetables.getChildAt(2)).getText().toString().endsWith("/ 3,5"));
    }

    @Test
    public void reminderSwitchesStoreTheSettingsAndEarnTheReminderBadge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View goals = openGoals(activity);
        Switch all = (Switch) goals.findViewById(R.id.sw_all_reminders);
        Switch vegetables = (Switch) ((LinearLayout) goals.findViewById(R.id.ll_goals)).getChildAt(2).findViewById(R.id.sw_group_reminder);

        // Switching on one group's reminder stores that group's setting, turns on the master
        // switch and earns the reminder badge.
        vegetables.performClick();
        Settings settings = new Settings();
        assertTrue(settings.getStatusShowNotification(R.drawable.group5b_pyramide_full));
        assertTrue(settings.getStatusShowNotification());
        assertTrue(all.isChecked());
        assertTrue(earned(BadgeManager.BADGE_TYPE_APPLOCATION, BadgeManager.APPLOCATION_ERINNERUNG));

        // Switching the master off clears the group setting and unchecks the group switch too.
        all.performClick();
        assertFalse(new Settings().getStatusShowNotification(R.drawable.group5b_pyramide_full));
        assertFalse(vegetables.isChecked());
    }

    @Test
    public void goalsScreenShowsTheAlbum() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openGoals(activity);
        Fragment goals = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment album = goals.getChildFragmentManager().findFragmentById(R.id.fl_album);
        assertTrue(album instanceof BadgeAlbumFragment);
        GridView grid = (GridView) album.getView().findViewById(R.id.gv_badges);
        // The album lists every badge, earned or not, and opening it earns the album badge.
        assertEquals(data.onAllBadges().size(), grid.getAdapter().getCount());
        assertTrue(earned(BadgeManager.BADGE_TYPE_APPLOCATION, BadgeManager.APPLOCATION_ALBUM));
        // The first cell is not clickable, whereas the album badge's cell is, as checked in the
        // next test.
        assertFalse(grid.getAdapter().isEnabled(0));
    }

    @Test
    public void earnedBadgeOpensItsDialogAndShares() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openGoals(activity);
        Fragment goals = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        GridView grid = (GridView) goals.getChildFragmentManager().findFragmentById(R.id.fl_album).getView().findViewById(R.id.gv_badges);
        int position = -1;
        // The album badge is found by its image name rather than by a fixed index; the last match
        // wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("badge_album".equals(((BadgeEntry) grid.getAdapter().getItem(i)).getImageName())) position = i;
        }
        assertTrue(grid.getAdapter().isEnabled(position));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
        idle();

        // The badge dialog is found by its fragment tag "badge" after the click.
        DialogFragment badge = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("badge");
        Dialog dialog = badge.getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_share_badge).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND with a PNG stream and a text naming
        // "Sammler".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sammler"));
    }

    @Test
    public void checkinMeetingRule4EarnsItsBadge() {
        FoodEntry vegetable = null;
        FoodEntry fruit = null;
        // For each group the last food in the list with a positive portion is kept.
        for (FoodEntry food : data.onGetFoodList()) {
            if (food.getPortionSizeVegetables() > 0) vegetable = food;
            if (food.getPortionSizeFruits() > 0) fruit = food;
        }
        // 3 vegetable and 2 fruit portions today; the rules apply at the next check-in.
        data.addFoodToHistory(3f / vegetable.getPortionSizeVegetables(), new Date(), vegetable.getId());
        data.addFoodToHistory(2f / fruit.getPortionSizeFruits(), new Date(), fruit.getId());
        assertFalse(earned(BadgeManager.BADGE_TYPE_CHECKIN, "rule4"));

        Intent intent = new Intent(context, FoodDetailActivity.class).putExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, (long) fruit.getId());
        FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class, intent).setup().get();
        // This check-in, in the absence of the history additions above, is what makes the rule be
        // checked.
        detail.findViewById(R.id.btn_check_in_portions).performClick();
        assertTrue(earned(BadgeManager.BADGE_TYPE_CHECKIN, "rule4"));
    }

    @Test
    public void firstOwnFoodEarnsProduct01() {
        // Built without extras, so no name is passed in. Idling lets the start-up work posted by
        // the activity finish before the name is typed.
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        idle();
        ((EditText) add.findViewById(R.id.etSearchImages)).setText("Mein Müsli");
        assertFalse(earned(BadgeManager.BADGE_TYPE_PRODUCT, "01"));
        add.findViewById(R.id.btn_add).performClick();
        // The first own food earns "01" but not "05".
        assertTrue(earned(BadgeManager.BADGE_TYPE_PRODUCT, "01"));
        assertFalse(earned(BadgeManager.BADGE_TYPE_PRODUCT, "05"));
    }

    @Test
    public void servingSizesTabEarnsPortionen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(earned(BadgeManager.BADGE_TYPE_APPLOCATION, BadgeManager.APPLOCATION_PORTIONEN));
        activity.findViewById(R.id.rb_portion_sizes).performClick();
        // Idling lets the tab switch finish before the award is read from the database.
        idle();
        assertTrue(earned(BadgeManager.BADGE_TYPE_APPLOCATION, BadgeManager.APPLOCATION_PORTIONEN));
    }
}
