/*
 * Checks the pyramid tab and the archive screen under Robolectric with native graphics, so pixels
 * of the drawn pyramid bitmaps can be read. Each test inserts its own foods with chosen portions
 * and adds check-ins at noon of a given day, then opens MainActivity either on the pyramid tab or
 * on the archive reached through the first More entry. Results are read from three places: pixel
 * colours of pyramid images at a horizontal fraction, text of the first bar row (amount eaten
 * against the limit for the range), and the date range caption. Some tests move the week start so
 * that week-based ranges fall on known day offsets.
 */
package de.velmefen.android.ernaehrungspyramide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.PyramidFragment;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pyramid tab (pyramid, bars, prev/next) and the archive (statistics ranges, history by day,
 * share).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PyramidArchiveTest {

    /**
     * ARGB values compared with single bitmap pixels; a pixel of 0 is fully transparent.
     */
    private static final int GREY = 0xFFE0E0E0;
    private static final int ORANGE = 0xFFFB8C00;
    private static final int CYAN = 0xFF26C6DA;
    /**
     * Same pattern as the range caption, so expected captions can be built from daysAgo.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
    private DataProvider dp;

    @Before
    public void setUp() throws Exception {
        TestSingletons.reset();
        dp = DataProvider.getInstance(RuntimeEnvironment.getApplication());
        PreferenceHelper.showTour(false);
        dp.onStartUp();
    }

    /**
     * Creates a food with only extras, fruit and beverage portions set and the other groups at
     * zero, and returns its new id.
     */
    private long food(String name, float extras, float fruits, float beverages) {
        return dp.insertFoodEntry(new FoodEntry(null, name, null, null, beverages, 0f, fruits, 0f, 0f, 0f, 0f, extras,
                false, true, false));
    }

    /** Noon of the day that many days ago. */
    private static Date daysAgo(int days) {
        // Midnight first and then noon, so the check-in stays on its calendar day whatever the
        // current time is.
        Calendar c = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTime();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * The archive is the first More entry (index 0); otherwise the pyramid tab button is clicked.
     */
    private static MainActivity start(boolean archive) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        if (archive) {
            main.onMoreMenuClick(0);
            idle();
        } else {
            click(main, R.id.rb_pyramide);
        }
        return main;
    }

    /**
     * Samples the middle row of the drawable's bitmap at fraction x of its width; 0.75 and 0.25
     * tell a full part from a half-filled one.
     */
    private static int pixel(MainActivity main, int id, float x) {
        Bitmap b = ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
        return b.getPixel((int) (b.getWidth() * x), b.getHeight() / 2);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String sweetsBar(MainActivity main) {
        // The first child of the bar container is the sweets bar, and its third child holds its
        // "eaten / limit" text.
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ll_bars)).getChildAt(0);
        return ((TextView) row.getChildAt(2)).getText().toString();
    }

    private static void selectRange(MainActivity main, int position) {
        ((Spinner) main.findViewById(R.id.sp_time_intervalls)).setSelection(position);
        idle();
    }

    @Test
    public void analyzeFoodEntriesSumsPortionsTimesCheckins() {
        FoodHistoryEntry a = new FoodHistoryEntry(1L, 1, new Date(), 1.5f);
        a.setAssociatedFoodEntry(new FoodEntry(1L, "A", null, null, 1f, null, 2f, 0f, 0f, 0f, 0f, 1f, false, false, false));
        FoodHistoryEntry b = new FoodHistoryEntry(2L, 1, new Date(), 2f);
        b.setAssociatedFoodEntry(a.getAssociatedFoodEntry());
        // Portions are multiplied by each check-in's amount and summed: beverages 1 × (1.5 + 2) =
        // 3.5, fruits 2 × 3.5 = 7, extras 1 × 3.5 = 3.5.
        FoodEntry total = PyramidFragment.analyzeFoodEntries(Arrays.asList(a, b));
        assertEquals(3.5f, total.getPortionSizeBeverages(), 0);
        assertEquals(7f, total.getPortionSizeFruits(), 0);
        assertEquals(0f, total.getPortionSizeVegetables(), 0);
        assertEquals(3.5f, total.getPortionSizeExtras(), 0);
        // A null list gives an entry with zero portions instead of failing.
        assertEquals(0f, PyramidFragment.analyzeFoodEntries(null).getPortionSizeMeatAndFish(), 0);
    }

    @Test
    public void pyramidTabShowsTodaysCheckins() {
        // 1.5 portions of a food with 2 extras and 1 fruit: 3 extras (limit 1), 1.5 fruit
        dp.addFoodToHistory(1.5f, daysAgo(0), food("Kuchen", 2f, 1f, 0f));
        MainActivity main = start(false);
        // Fruit: the first part is fully orange, the second is orange on its left half and empty
        // on its right, which is 1.5 parts.
        assertEquals(ORANGE, pixel(main, R.id.group5aItem1, .75f));
        assertEquals(ORANGE, pixel(main, R.id.group5aItem2, .25f));
        assertEquals(0, pixel(main, R.id.group5aItem2, .75f));
        assertEquals(GREY, pixel(main, R.id.group5bItem1, .5f));
        // The extras legend shows the excess 3 − 1 = 2, and the bar reads 3,0 against a limit of
        // 1,0.
        assertEquals("+2.0", text(main, R.id.legend1caption));
        assertEquals("", text(main, R.id.legend5acaption));
        assertEquals(" 3,0 / 1,0", sweetsBar(main));
    }

    @Test
    public void prevShowsTheDayBeforeInPyramidAndBars() {
        // Juice yesterday and an apple today, so the two days light up different groups.
        dp.addFoodToHistory(1f, daysAgo(1), food("Saft", 0f, 0f, 1f));
        dp.addFoodToHistory(1f, daysAgo(0), food("Apfel", 0f, 1f, 0f));
        MainActivity main = start(false);
        assertEquals(GREY, pixel(main, R.id.group6Item1, .5f));
        // Prev shows yesterday: the beverage group is filled, the fruit group grey and the caption
        // names that one day; next returns to today's fruit.
        click(main, R.id.btn_bar_prev);
        assertEquals(CYAN, pixel(main, R.id.group6Item1, .5f));
        assertEquals(GREY, pixel(main, R.id.group5aItem1, .5f));
        assertEquals(sdf.format(daysAgo(1)), text(main, R.id.tv_bar_dates));
        click(main, R.id.btn_bar_next);
        assertEquals(ORANGE, pixel(main, R.id.group5aItem1, .5f));
    }

    /** The week starts on tomorrow's weekday, so the current week began six days ago. */
    private static void weekStartsTomorrow() {
        // Setting the first day of the week to tomorrow's weekday puts the start of the current
        // week six days back.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        new Settings().setFirstDayOfWeek(tomorrow.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void archiveRangesFollowWeekStartAndOldestEntry() {
        weekStartsTomorrow();
        long cake = food("Kuchen", 1f, 0f, 0f);
        for (int days : new int[]{40, 10, 3}) {
            dp.addFoodToHistory(1f, daysAgo(days), cake);
        }
        MainActivity main = start(true);
        assertEquals("Protokoll vom", text(main, R.id.tv_bar_caption));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_bar_prev).getVisibility());
        // The archive opens on last week, 13 to 7 days ago, and the prev button is hidden there;
        // the one check-in 10 days ago gives 1 extra against a limit of 7 × 1 = 7.
        assertEquals(sdf.format(daysAgo(13)) + " - " + sdf.format(daysAgo(7)), text(main, R.id.tv_bar_dates));
        assertEquals(" 1,0 / 7,0", sweetsBar(main));

        selectRange(main, 4);
        // Range 4 runs from the oldest check-in to today, 40 days ago to today, which is 41 days:
        // 3 extras against 41.
        assertEquals(sdf.format(daysAgo(40)) + " - " + sdf.format(new Date()), text(main, R.id.tv_bar_dates));
        assertEquals(" 3,0 / 41,0", sweetsBar(main));
    }

    @Test
    public void listedPastWeekHoldsOnlyItsOwnCheckins() {
        weekStartsTomorrow();
        long cake = food("Kuchen", 1f, 0f, 0f);
        dp.addFoodToHistory(1f, daysAgo(17), cake);
        dp.addFoodToHistory(1f, daysAgo(10), cake);
        MainActivity main = start(true);
        // List entry 6 is the week before last week: 20 to 14 days ago.
        selectRange(main, 6);
        // The check-in 17 days ago is in range while the one 10 days ago is left out: 1 against 7.
        assertEquals(sdf.format(daysAgo(20)) + " - " + sdf.format(daysAgo(14)), text(main, R.id.tv_bar_dates));
        assertEquals(" 1,0 / 7,0", sweetsBar(main));

        click(main, R.id.buttonVerlauf);
        // The history view has its own range spinner, so the same range is chosen again after
        // switching.
        selectRange(main, 6);
        // One headline and the check-in of 17 days ago.
        assertEquals(2, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void historyShowsCheckinsUnderDayHeadlinesWithFavouriteStar() {
        long cake = food("Kuchen", 1f, 0f, 0f);
        for (int days : new int[]{2, 2, 10}) {
            dp.addFoodToHistory(1f, daysAgo(days), cake);
        }
        MainActivity main = start(true);
        click(main, R.id.buttonVerlauf);
        selectRange(main, 4);
        ListView lv = main.findViewById(R.id.listView);
        ListAdapter adapter = lv.getAdapter();
        // Two check-ins two days ago and one ten days ago: headline, 2 rows, headline, 1 row, 5
        // items in all.
        assertEquals(5, adapter.getCount());
        // Headlines have item id −1 and carry the formatted date in the associated food's name.
        assertEquals(-1L, adapter.getItemId(0));
        assertEquals(Helper.formatDateToLocale(main, daysAgo(2)),
                ((FoodHistoryEntry) adapter.getItem(0)).getAssociatedFoodEntry().getName());
        assertEquals(-1L, adapter.getItemId(3));

        // Item 1 is the first check-in below the headline; its star sets the food as a favourite.
        adapter.getView(1, null, lv).findViewById(R.id.iv_favorite).performClick();
        assertTrue(dp.getFoodEntry(cake).getFavorite());
    }

    @Test
    public void shareSendsStatisticsPictureAndHistoryCsv() {
        dp.addFoodToHistory(1.5f, daysAgo(1), food("Kuchen", 2f, 0f, 0f));
        MainActivity main = start(true);
        click(main, R.id.btn_share);
        // The share button starts a chooser; the wrapped send intent carries the statistics as a
        // PNG image.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());

        click(main, R.id.buttonVerlauf);
        click(main, R.id.btn_share);
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // In the history view the share text is CSV: a header plus one line for the single
        // check-in.
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("Datum;Lebensmittelname;Portionsmenge;"));
        // Skips the leading date field and compares the rest: name, amount 1.5, then the food's
        // portions per group.
        assertEquals(";Kuchen;1.5;0.0;2.0;0.0;0.0;0.0;0.0;0.0;0.0", lines[1].substring(16));
    }
}
