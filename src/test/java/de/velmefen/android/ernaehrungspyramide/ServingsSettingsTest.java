/*
 * Covers the serving-size tab, the favourites tab, food group and about pages from the More menu,
 * the asset loader module and the settings screen. setUp imports the food data, turns the tour off
 * and builds a MainActivity that every test drives through tab clicks or onMoreMenuClick with a
 * list index. content() drains the main looper before reading the fragment in the content frame,
 * so it always sees the state after pending transactions. Data changes go through the DataProvider
 * and settings are read back through fresh Settings instances or PreferenceHelper.
 */
package de.velmefen.android.ernaehrungspyramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.lantetra.localify.LocalifyCallback;
import com.github.lantetra.localify.module.LocalifyModule;

import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddActivity;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodFavoritesFragment;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServingsSettingsTest {
    private Context context;
    private DataProvider data;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSingletons.reset();
        data = DataProvider.getInstance(context);
        data.onStartUp();
        PreferenceHelper.showTour(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because tab clicks and list taps replace the fragment through transactions
     * posted to the looper.
     */
    private Fragment content() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickItem(ListView lv, int position) {
        // Passes a freshly built row view with the adapter's id, the same arguments a real tap
        // would give the item click listener.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
    }

    @Test
    public void servingSizeGroupShowsPicturesAndTexts() {
        activity.findViewById(R.id.rb_portion_sizes).performClick();
        ListView lv = content().getView().findViewById(R.id.list);
        String[] groups = context.getResources().getStringArray(R.array.food_groups);
        // Info box, the 8 groups, the combined food.
        assertEquals(groups.length + 2, lv.getAdapter().getCount());
        assertFalse(lv.getAdapter().isEnabled(0));
        assertEquals(context.getString(R.string.combined_food), text(lv.getAdapter().getView(9, null, lv), R.id.tv_food_name));

        // Item 1 is the first group, beverages, whose page shows its name, three texts and a
        // picture pager.
        clickItem(lv, 1);
        View page = content().getView();
        assertEquals(groups[0], text(page, R.id.tvName));
        assertEquals(context.getString(R.string.serving_a_day_beverages), text(page, R.id.line1));
        assertEquals(context.getString(R.string.serving_line_two_beverages), text(page, R.id.line2));
        assertEquals(context.getString(R.string.serving_line_right_beverages), text(page, R.id.line_right));
        int images = Helper.getImages(R.drawable.group6_pyramide_full).size();
        // More than two pictures, so a dot at index 1 exists and the pager can move past its first
        // page.
        assertTrue(images > 2);
        assertEquals(images, ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter().getCount());
        // One dot per picture.
        assertEquals(images, ((ViewGroup) page.findViewById(R.id.pageIndicator)).getChildCount());

        // Back from another tab builds the page anew; its own dots follow the pictures.
        activity.findViewById(R.id.rb_pyramide).performClick();
        // Leaving for the pyramid tab and going back builds the serving page again; moving its
        // pager to page 1 turns dot 1 yellow.
        activity.onBackPressed();
        page = content().getView();
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);
        ImageView dot = (ImageView) ((ViewGroup) page.findViewById(R.id.pageIndicator)).getChildAt(1);
        assertEquals(R.drawable.circle_yellow, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailInfoButtonOpensServingDialog() {
        FoodEntry food = data.onGetFoodList().get(0);
        Intent intent = new Intent(context, FoodDetailActivity.class).putExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, (long) food.getId());
        FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.tv_button_info).performClick();
        idle();
        // The info button shows the serving dialog under the tag "dialog"; its close button
        // removes it from the fragment manager.
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        assertTrue(text(dialog.getView(), R.id.tvName).startsWith("Eine Portion "));
        dialog.getView().findViewById(R.id.imageButtonClose).performClick();
        idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    @Test
    public void favoritesListRemoveOpenAndAdd() {
        List<FoodEntry> foods = data.onGetFoodList();
        // All imported favourites are cleared first so the list holds exactly the two set next.
        for (FoodEntry f : data.onGetFoodFavorites()) {
            data.onSetFoodAsFavorite(f.getId(), false);
        }
        data.onSetFoodAsFavorite(foods.get(0).getId(), true);
        data.onSetFoodAsFavorite(foods.get(1).getId(), true);

        activity.findViewById(R.id.rb_favorites).performClick();
        FoodFavoritesFragment fragment = (FoodFavoritesFragment) content();
        ListView lv = fragment.getView().findViewById(R.id.listViewImages);
        // Two favourites and the footer, which is not selectable.
        assertEquals(3, lv.getCount());
        assertFalse(lv.getAdapter().isEnabled(2));
        View row = lv.getAdapter().getView(0, null, lv);
        String first = text(row, R.id.tv_food_name);
        // Rows are in name order, and the favourites list hides the last-eaten date.
        assertTrue(first.compareTo(text(lv.getAdapter().getView(1, null, lv), R.id.tv_food_name)) < 0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_last_consumed_date).getVisibility());

        // Open: the detail screen of the tapped food.
        clickItem(lv, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoodDetailActivity.class.getName(), opened.getComponent().getClassName());
        long openedId = opened.getLongExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, -1);
        // The opened food id resolves to the name shown in the first row.
        assertEquals(first, data.getFoodEntry(openedId).getName());

        // Remove: the row's button drops it from the favourites.
        row.findViewById(R.id.iv_btn_remove_fav).performClick();
        // The row was built outside the list, yet its remove button still updates the adapter: 2
        // items remain.
        assertEquals(2, lv.getCount());
        assertFalse(data.getFoodEntry(openedId).getFavorite());

        // Add: the footer button opens the add screen in favourite mode; the list is fresh on return.
        activity.findViewById(R.id.btn_add_fav).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra(AddActivity.INTENT_EXTRA_IS_FAV, false));
        // A third favourite is added behind the list's back; delivering the result, even a
        // cancelled one, reloads the list to 3 items.
        data.onSetFoodAsFavorite(foods.get(2).getId(), true);
        shadowOf(activity).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(3, lv.getCount());
    }

    @Test
    public void favoriteKeepsItsNewestCheckinDate() {
        FoodEntry food = data.onGetFoodList().get(0);
        Calendar earlier = Calendar.getInstance();
        Date now = earlier.getTime();
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        // The newer check-in is added first, so the result doesn't depend on insertion order.
        data.addFoodToHistory(1f, now, food.getId());
        data.addFoodToHistory(1f, earlier.getTime(), food.getId());
        data.onSetFoodAsFavorite(food.getId(), true);
        for (FoodEntry f : data.onGetFoodFavorites()) {
            if (f.getId().equals(food.getId())) {
                // Both check-ins count, and the last-eaten date is the newest one.
                assertEquals(2, f.getConsumedTotalCount());
                assertEquals(now, f.getLastConsumedAt());
                return;
            }
        }
        throw new AssertionError("not a favourite");
    }

    @Test
    public void deletedFavoriteAsksBeforeOpening() {
        FoodEntry food = data.onGetFoodList().get(0);
        for (FoodEntry f : data.onGetFoodFavorites()) {
            data.onSetFoodAsFavorite(f.getId(), false);
        }
        data.onSetFoodAsFavorite(food.getId(), true);
        food = data.getFoodEntry(food.getId());
        // The deleted mark is set on the stored entry and written back before the tab is opened.
        food.setMarkedDeleted(true);
        data.updateFoodEntry(food);

        activity.findViewById(R.id.rb_favorites).performClick();
        ListView lv = content().getView().findViewById(R.id.listViewImages);
        clickItem(lv, 0);
        // Tapping a deleted favourite starts nothing until the dialog is confirmed; confirming
        // clears the mark and opens the detail screen.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(data.getFoodEntry(food.getId()).getMarkedDeleted());
        assertEquals(FoodDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foodGroupPagesShowTheirFileAndTitle() {
        // More index 3 is the food group list; item 1 loads the beverage page into its web view.
        activity.onMoreMenuClick(3);
        ListView lv = content().getView().findViewById(R.id.list);
        clickItem(lv, 1);
        View page = content().getView();
        assertEquals(context.getString(R.string.food_group_beverages), text(page, R.id.tv_title));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("1,5 Liter"));

        // The same fragment instance is reused for the next group.
        activity.getSupportFragmentManager().popBackStackImmediate();
        lv = content().getView().findViewById(R.id.list);
        clickItem(lv, 2);
        page = content().getView();
        assertEquals(context.getString(R.string.food_group_fruit), text(page, R.id.tv_title));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Obst"));
    }

    @Test
    public void aboutPageShowsVersionAndYear() {
        // More index 4 is the about page.
        activity.onMoreMenuClick(4);
        View page = content().getView();
        assertEquals(context.getString(R.string.about_app), text(page, R.id.tv_title));
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("3.0.8"));
        // The page carries the current year, and no {{ placeholder is left unfilled in the HTML.
        assertTrue(html.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertFalse(html.contains("{{"));
    }

    @Test
    public void localifyLoadsAnAssetInAllThreeForms() {
        final List<Runnable> queued = new ArrayList<>();
        // The executor only queues each task, so the test decides when async work runs.
        LocalifyModule localify = new LocalifyModule(context, queued::add);
        String sync = localify.loadAssetsFile("info.html");
        assertTrue(sync.contains("Ernährungspyramide"));
        // The blocking Rx variant returns the same text as the synchronous call.
        assertEquals(sync, localify.rx().loadAssetsFile("info.html").toBlocking().single());

        final List<Object> results = new ArrayList<>();
        LocalifyCallback<String> callback = new LocalifyCallback<String>() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onError(Throwable throwable) {
                results.add(throwable);
            }
        };
        localify.async().loadAssetsFile("info.html", callback);
        localify.async().loadAssetsFile("missing.html", callback);
        // Nothing runs until the module's executor runs the tasks.
        assertTrue(results.isEmpty());
        // Runs the queued tasks in order: the existing file reports success first, the missing
        // file then reports an error.
        for (Runnable r : queued) {
            r.run();
        }
        assertEquals(sync, results.get(0));
        assertTrue(results.get(1) instanceof Throwable);
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        // More index 8 is the settings screen.
        activity.onMoreMenuClick(8);
        View view = content().getView();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Alarms are cleared first, so a scheduled alarm afterwards comes from the period change.
        alarms.cancelAll();
        ((Spinner) view.findViewById(R.id.spinner_startOfWeek)).setSelection(3);
        ((Spinner) view.findViewById(R.id.spinnerNotificationsPeriod)).setSelection(2);
        idle();
        // Spinner position 3 is stored as Calendar.WEDNESDAY; the period spinner stores its
        // position as is.
        assertEquals(Calendar.WEDNESDAY, new Settings().getFirstDayOfWeek());
        assertEquals(2, new Settings().getNotificationPeriod());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        view.findViewById(R.id.switchAskNextAction).performClick();
        view.findViewById(R.id.switchNotificationOwnProducts).performClick();
        // Clicking each switch once stores false under its preference key.
        assertFalse(PreferenceHelper.get(PreferenceHelper.ASK_ADD_ITEM_NEXT_ACTION, true));
        assertFalse(PreferenceHelper.get(PreferenceHelper.ASK_OWN_PRODUCT, true));

        ToggleButton pyramid = view.findViewById(R.id.toggleButtonPyramid);
        ToggleButton other = view.findViewById(R.id.toggleButtonOtherItem);
        pyramid.performClick();
        // The two toggle buttons act as one choice: pyramid stores 1, is checked and unchecks the
        // other.
        assertEquals(1, PreferenceHelper.get(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW));
        assertTrue(pyramid.isChecked());
        assertFalse(other.isChecked());

        // Read back by a fresh settings screen.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.onMoreMenuClick(8);
        view = content().getView();
        // A new settings screen shows the stored values again.
        assertEquals(3, ((Spinner) view.findViewById(R.id.spinner_startOfWeek)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) view.findViewById(R.id.spinnerNotificationsPeriod)).getSelectedItemPosition());
        assertFalse(((CompoundButton) view.findViewById(R.id.switchAskNextAction)).isChecked());
        assertTrue(((ToggleButton) view.findViewById(R.id.toggleButtonPyramid)).isChecked());
    }

    @Test
    public void clearContentsLeavesOnlyTheImportedData() {
        List<FoodEntry> imported = data.onGetFoodList();
        List<FoodEntry> importedFavorites = data.onGetFoodFavorites();
        data.addFoodToHistory(1f, new Date(), imported.get(0).getId());
        // The favourite flag is flipped and a notification period is set, so each is a change the
        // clear has to undo.
        data.onSetFoodAsFavorite(imported.get(0).getId(), !imported.get(0).getFavorite());
        new Settings().setNotificationPeriod(3);

        activity.onMoreMenuClick(8);
        View view = content().getView();
        view.findViewById(R.id.btn_clearHistory).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the first clear keeps the one check-in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, data.getFoodHistoryComplete().size());

        // Confirming the second clear empties the history, restores the imported food list and
        // favourites counts, and sets the notification period back to 0.
        view.findViewById(R.id.btn_clearHistory2).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(data.getFoodHistoryComplete().isEmpty());
        assertEquals(imported.size(), data.onGetFoodList().size());
        assertEquals(importedFavorites.size(), data.onGetFoodFavorites().size());
        assertEquals(0, new Settings().getNotificationPeriod());
    }
}
