/*
 * Drives the app's main screen under Robolectric with German resources: the splash screen and its
 * data import, the first-start tour, the bottom tab bar with its back stack, the home lists
 * (history, top 25 and search), the More menu and a confirm dialog with a check box. Most tests
 * seed the shared DataProvider first and then build MainActivity through startMain, which turns
 * the tour off and imports the food data. After each click or item tap the tests drain the main
 * looper so that fragment transactions and posted work finish before anything is checked.
 */
package de.velmefen.android.ernaehrungspyramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import de.velmefen.android.ernaehrungspyramide.adapters.TopFoodCheckinsAdapter;
import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddActivity;
import de.velmefen.android.ernaehrungspyramide.archive.ArchiveFragment;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodFavoritesFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodGroupFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodHistoryAndTop25Fragment;
import de.velmefen.android.ernaehrungspyramide.fragments.MoreFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.MyGoalsFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.PyramidFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.SettingsFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.WebViewFragment;
import de.velmefen.android.ernaehrungspyramide.servingsize.ServingSizeFragment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen: start, tour, top tabs, home (history, top 25, search), the More list and the
 * dialogs of BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class MainScreenTest {

    /**
     * Shared DataProvider, fetched anew in setUp so each test seeds and reads through the same
     * instance the activities use.
     */
    private DataProvider dp;

    @Before
    public void setUp() throws Exception {
        // Runs before DataProvider.getInstance so the provider fetched next is obtained after the
        // reset.
        TestSingletons.reset();
        dp = DataProvider.getInstance(ApplicationProvider.getApplicationContext());
    }

    /**
     * Turns the tour off before MainActivity is built, so no TourActivity is started; onStartUp
     * must run before setup so the home lists have food data to show.
     */
    private ActivityController<MainActivity> startMain() {
        PreferenceHelper.showTour(false);
        dp.onStartUp();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    /**
     * Runs every task queued on the paused main looper, such as pending fragment transactions, so
     * their effects can be checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Builds a fresh row view through the adapter instead of reading a laid-out child, so rows
     * outside the visible area can be checked too.
     */
    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void splashImportsDataAndOpensHome() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Two seconds of virtual time are not yet enough for the splash screen to move on.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Another 500 ms bring the total to 2.5 s, by which time MainActivity has been started,
        // the splash has finished and the food list has been imported.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(DataProvider.getInstance(splash).onGetFoodList().isEmpty());

        // The intent the splash started is reused, so MainActivity opens exactly as the splash
        // launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertTrue(main.getActiveFragment() instanceof FoodHistoryAndTop25Fragment);
        assertTrue(main.findViewById(R.id.rb_home).isSelected());
        // Empty history: the welcome box shows until it is closed.
        View box = main.findViewById(R.id.welcomeBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.findViewById(R.id.ivClose).performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(PreferenceHelper.showWelcomeBox());
    }

    @Test
    public void tourOpensOnceAndCloses() {
        // Tour preference is left at its default here, so the first start of MainActivity launches
        // the tour.
        dp.onStartUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());

        TourActivity t = Robolectric.buildActivity(TourActivity.class, tour).setup().get();
        idle();
        // Three pages, and either the background or the close button finishes the tour.
        assertEquals(3, ((ViewPager) t.findViewById(R.id.viewPager)).getAdapter().getCount());
        t.findViewById(R.id.background).performClick();
        assertTrue(t.isFinishing());
        TourActivity t2 = Robolectric.buildActivity(TourActivity.class, tour).setup().get();
        t2.findViewById(R.id.btn_close_tour).performClick();
        assertTrue(t2.isFinishing());

        // A second start launches no tour, so the first showing is remembered.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void tabButtonsShowTheirScreensAndBackReturns() {
        MainActivity main = startMain().get();
        // Buttons and expected fragments are paired by index; the last pair returns to home so the
        // loop ends where the back checks begin.
        int[] buttons = {R.id.rb_pyramide, R.id.rb_favorites, R.id.rb_portion_sizes, R.id.rb_more, R.id.rb_home};
        Class<?>[] screens = {PyramidFragment.class, FoodFavoritesFragment.class, ServingSizeFragment.class,
                MoreFragment.class, FoodHistoryAndTop25Fragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(main.getActiveFragment()));
            for (int b : buttons) {
                // Exactly one tab button is selected at a time: the one just clicked.
                assertEquals(b == buttons[i], main.findViewById(b).isSelected());
            }
        }
        click(main, R.id.rb_pyramide);
        click(main, R.id.rb_more);
        // Back pops one tab at a time: More → Pyramid → home, and back on home finishes the
        // activity.
        main.onBackPressed();
        idle();
        assertTrue(main.getActiveFragment() instanceof PyramidFragment);
        assertTrue(main.findViewById(R.id.rb_pyramide).isSelected());
        main.onBackPressed();
        idle();
        assertTrue(main.getActiveFragment() instanceof FoodHistoryAndTop25Fragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void historyShowsCheckInWithHeadlineStarAndDelete() {
        // Food data and the check-in are set up before startMain builds the activity, so the
        // history list is filled when the view first loads.
        dp.onStartUp();
        FoodEntry food = dp.onGetFoodList().get(0);
        dp.addFoodToHistory(1.5f, new Date(), food.getId());
        MainActivity main = startMain().get();

        // A non-empty history hides the welcome box.
        assertEquals(View.GONE, main.findViewById(R.id.welcomeBox).getVisibility());
        ListView lv = main.findViewById(R.id.listViewImages);
        // One day headline plus the single check-in; the headline is not enabled, so it can't be
        // tapped.
        assertEquals(2, lv.getAdapter().getCount());
        assertFalse(lv.getAdapter().isEnabled(0));
        assertFalse(text(row(lv, 0), R.id.tv_daytime).isEmpty());
        View row = row(lv, 1);
        // The "de" qualifier makes 1.5 portions show as "1,5x"; the second field counts check-ins
        // of the last seven days, here one.
        assertEquals("1,5x " + food.getName(), text(row, R.id.tv_food_name));
        assertEquals("1-mal", text(row, R.id.tv_x_time_in_last_7_days));

        boolean wasFavorite = food.getFavorite();
        row.findViewById(R.id.iv_favorite).performClick();
        // The star toggles the food's favourite flag in the database, whichever state it started
        // in.
        assertEquals(!wasFavorite, dp.getFoodEntry(food.getId()).getFavorite());

        row.findViewById(R.id.iv_delete_history).performClick();
        assertTrue(dp.getFoodHistoryLast150().isEmpty());
        // Deleting removes the check-in from the database and the adapter drops from two items to
        // one.
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void top25ListsMostEatenFirst() {
        dp.onStartUp();
        List<FoodEntry> foods = dp.onGetFoodList();
        // Two check-ins for one food and one for another, so the ranking has a clear order: 2
        // before 1.
        FoodEntry once = foods.get(0), twice = foods.get(1);
        dp.addFoodToHistory(1f, new Date(), once.getId());
        dp.addFoodToHistory(1f, new Date(), twice.getId());
        dp.addFoodToHistory(1f, new Date(), twice.getId());
        MainActivity main = startMain().get();

        // The home view's second list button switches the same list to the top 25.
        click(main, R.id.rb_favs);
        ListView lv = main.findViewById(R.id.listViewImages);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(twice.getName(), text(row(lv, 0), R.id.tv_food_name));
        assertEquals("2-mal gegessen", text(row(lv, 0), R.id.tv_total_count));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_last_consumed_date).getVisibility());
        assertEquals(once.getName(), text(row(lv, 1), R.id.tv_food_name));

        // The adapter ranks by count whatever order it is handed.
        TopFoodCheckinsAdapter top = (TopFoodCheckinsAdapter) lv.getAdapter();
        // The adapter is refilled with the lower count first; item 0 is still the food eaten
        // twice, so the adapter sorts by count on its own.
        top.clearAll();
        top.addAll(Arrays.asList(dp.getFoodEntry(once.getId()), dp.getFoodEntry(twice.getId())));
        assertEquals(twice.getId(), top.getItem(0).getId());
    }

    @Test
    public void searchFiltersFoodsAndClearBringsHistoryBack() throws Exception {
        ActivityController<MainActivity> c = startMain();
        MainActivity main = c.get();
        FoodEntry food = dp.onGetFoodList().get(0);
        EditText et = main.findViewById(R.id.etSearchImages);
        ListView search = main.findViewById(R.id.lv_search_food);

        et.setText(food.getName().toLowerCase());
        ListAdapter adapter = search.getAdapter();
        // The filter runs on its own thread and publishes on the main looper.
        int all = dp.onGetFoodList().size() + 1;
        for (int i = 0; i < 200 && adapter.getCount() == all; i++) {
            Thread.sleep(10);
            idle();
        }
        // While a search text is set, the search list is shown and the history list is hidden.
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.listViewImages).getVisibility());
        // The last item is the footer, so at least one matching food sits before it, and each
        // match contains the search text ignoring case.
        int footer = adapter.getCount() - 1;
        assertTrue(footer >= 1);
        for (int i = 0; i < footer; i++) {
            assertTrue(text(row(search, i), R.id.tv_food_name).toLowerCase().contains(food.getName().toLowerCase()));
        }
        // The footer is no row: a tap beside its buttons reaches no item click.
        assertFalse(adapter.isEnabled(footer));
        // The footer's add button passes the typed text to the add screen as the new food's name.
        row(search, footer).findViewById(R.id.btn_add_food).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(food.getName().toLowerCase(), add.getStringExtra(AddActivity.INTENT_EXTRA_FOOD_NAME));

        // Tapping a match opens its detail screen with the adapter's item id as the food id.
        search.performItemClick(row(search, 0), 0, adapter.getItemId(0));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(adapter.getItemId(0), detail.getLongExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, 0));

        // Clearing the text restores the history view and hides the search list.
        main.findViewById(R.id.buttonClearEditText).performClick();
        assertEquals("", et.getText().toString());
        assertEquals(View.INVISIBLE, search.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.listViewImages).getVisibility());

        // Back leaves search mode first, then closes the app.
        et.setText("x");
        // With text in the field, back only leaves search mode and the activity keeps running.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, search.getVisibility());
        assertFalse(main.isFinishing());

        // Also after a rotation with another tab on top and back to home.
        click(main, R.id.rb_pyramide);
        // Recreating simulates a rotation; the pyramid tab is on top, so the first back returns to
        // home before the search back check is repeated.
        main = c.recreate().get();
        main.onBackPressed();
        idle();
        ((EditText) main.findViewById(R.id.etSearchImages)).setText("x");
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void deletedFoodAsksBeforeItIsRestored() {
        dp.onStartUp();
        FoodEntry food = dp.onGetFoodList().get(0);
        dp.addFoodToHistory(1f, new Date(), food.getId());
        // The food is marked deleted while its check-in stays in the history.
        dp.onRemoveFoodEntry(food);
        MainActivity main = startMain().get();

        ListView lv = main.findViewById(R.id.listViewImages);
        // Position 1 is the check-in below the day headline; tapping it starts no activity but
        // asks in a dialog first.
        lv.performItemClick(row(lv, 1), 1, lv.getAdapter().getItemId(1));
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming clears the deleted mark and only then opens the detail screen with that
        // food's id.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dp.getFoodEntry(food.getId()).getMarkedDeleted());
        assertEquals(food.getId().longValue(), shadowOf(main).getNextStartedActivity()
                .getLongExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, 0));
    }

    @Test
    public void moreItemsOpenTheirScreens() {
        MainActivity main = startMain().get();
        click(main, R.id.rb_more);
        // Indexed like the More list; null marks entries that start an outside activity instead of
        // showing a fragment.
        Class<?>[] screens = {ArchiveFragment.class, MyGoalsFragment.class, WebViewFragment.class,
                FoodGroupFragment.class, WebViewFragment.class, null, null, null, SettingsFragment.class,
                WebViewFragment.class, WebViewFragment.class, WebViewFragment.class};
        // Holds the intents of the three null entries at positions 5, 6 and 7, stored at i − 5.
        Intent[] intents = new Intent[3];
        ListView lv = main.findViewById(R.id.lv_more_options);
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals("Archiv", lv.getAdapter().getItem(0).toString());
        assertEquals("Barrierefreiheit", lv.getAdapter().getItem(11).toString());
        for (int i = 0; i < screens.length; i++) {
            // Looked up again on each pass because returning with back rebuilds the More screen's
            // views.
            lv = main.findViewById(R.id.lv_more_options);
            lv.performItemClick(null, i, i);
            idle();
            if (screens[i] == null) {
                intents[i - 5] = shadowOf(main).getNextStartedActivity();
                continue;
            }
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(i + ": " + shown, screens[i].isInstance(shown));
            // Back pops the fragment just shown, so the next item is tapped on the More list
            // again.
            main.onBackPressed();
            idle();
        }
        // Entry 5 wraps a send intent carrying the app's share text in a chooser; entries 6 and 7
        // open web addresses.
        assertEquals(Intent.ACTION_CHOOSER, intents[0].getAction());
        Intent shared = intents[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text), shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://mediashop.example/", intents[1].getDataString());
        assertEquals("https://apps.example/", intents[2].getDataString());
    }

    @Test
    public void newIntentOpensTheRequestedTab() {
        ActivityController<MainActivity> c = startMain();
        // Android pauses the activity before onNewIntent and resumes it afterwards.
        c.pause().newIntent(new Intent(c.get(), MainActivity.class)
                .putExtra(MainActivity.INTENT_EXTRA_SELECTED_TAB, MainActivity.TAB_PYRAMID)).resume();
        idle();
        assertTrue(c.get().getActiveFragment() instanceof PyramidFragment);
        assertTrue(c.get().findViewById(R.id.rb_pyramide).isSelected());
    }

    @Test
    public void checkBoxDialogReportsTheBoxAndButton() {
        MainActivity main = startMain().get();
        // Slot 0 records the positive callback's check-box value, slot 1 the negative one; null
        // means that callback never ran.
        final Boolean[] got = new Boolean[2];
        main.showConfirmDialogWithCheckBox("Frage?", "Titel", android.R.string.ok, android.R.string.cancel,
                new BaseActivity.CallbackConfirmDialogCheckbox() {
                    @Override
                    public void onPositiveButtonClicked(boolean checkBoxIsSet) {
                        got[0] = checkBoxIsSet;
                    }

                    @Override
                    public void onNegativeButtonClicked(boolean checkBoxIsSet) {
                        got[1] = checkBoxIsSet;
                    }
                });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Frage?", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Boolean.TRUE, got[0]);
        assertNull(got[1]);
    }
}
