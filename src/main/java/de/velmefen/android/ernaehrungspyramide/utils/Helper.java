package de.velmefen.android.ernaehrungspyramide.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static UI, date and resource helpers shared by all screens.
 */
public class Helper {

    /**
     * Group drawables in the order of R.array.food_groups (Settings.FoodGroups).
     */
    public static int[] foodIcons = {R.drawable.group6_pyramide_full, R.drawable.group5a_pyramide_full,
            R.drawable.group5b_pyramide_full, R.drawable.group4a_pyramide_full, R.drawable.group3a_pyramide_full,
            R.drawable.group3b_pyramide_full, R.drawable.group2a_pyramide_full, R.drawable.group1_pyramide_full};

    /**
     * First hour of each check-in slot of R.array.checkin_times; Nacht also covers 0-4 o'clock.
     */
    private static final int[] CHECKIN_SLOT_START_HOURS = {5, 10, 12, 14, 18, 22};
    /**
     * The hour stored for a check-in into a slot other than the current one.
     */
    private static final int[] CHECKIN_SLOT_HOURS = {8, 10, 12, 15, 19, 22};

    /**
     * Number of past weeks the date filter offers after its five fixed ranges.
     */
    private static final int DATE_FILTER_WEEKS = 12;

    /**
     * Hides the soft keyboard when a touch starts outside the focused text field. The event itself
     * is left to the caller.
     */
    public static void hideKeyboardOnTouchElsewhere(MotionEvent ev, Activity activity) {
        View focused = activity.getCurrentFocus();
        // Only the start of a touch counts; moves and ups over other views keep the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && focused instanceof EditText) {
            Rect rect = new Rect();
            focused.getGlobalVisibleRect(rect);
            // Global visible rect and raw coordinates are both screen coordinates, so they compare
            // directly.
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                focused.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sets the time of the given object to 00:00:00.000 and returns that same object.
     */
    public static Calendar resetCalendarObjectToMidnight(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Moves the calendar back to the latest given first day of the week, today included, and
     * returns that same object.
     */
    public static Calendar moveToWeekStart(Calendar cal, int firstDayOfWeek) {
        // Example: Wednesday (4) with Monday (2) as week start gives (4 - 2 + 7) % 7 = 2 days
        // back. Sunday (1) gives 6; the +7 keeps the result non-negative. On the week start itself
        // it moves 0 days.
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        return cal;
    }

    /**
     * @return the position in R.array.checkin_times of the current time of day
     */
    public static int getCurrentCheckinTimeSpinnerPosition() {
        return getCheckinSlot(Calendar.getInstance());
    }

    /**
     * The date-time stored for a check-in into the given slot today: now for the current slot,
     * else the slot's hour.
     */
    public static Calendar getCheckinDayTimeFor(int position) {
        Calendar cal = Calendar.getInstance();
        // Only another slot gets a fixed time, e.g. slot 3 gives 15:00 today, even when that slot
        // lies later than now.
        if (position != getCheckinSlot(cal)) {
            resetCalendarObjectToMidnight(cal);
            cal.set(Calendar.HOUR_OF_DAY, CHECKIN_SLOT_HOURS[position]);
        }
        return cal;
    }

    /**
     * Headline of a history entry: its day and check-in slot, e.g. "Heute, Mittag". The night after
     * midnight belongs to the night of the day before, so one night has one headline.
     */
    public static String getDayTimeTextForCal(Context ctx, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Example: 02:30 is labelled with the day before. Only date is shifted; cal keeps its
        // hour, so the slot below is still the night slot.
        if (cal.get(Calendar.HOUR_OF_DAY) < CHECKIN_SLOT_START_HOURS[0]) {
            Calendar night = (Calendar) cal.clone();
            night.add(Calendar.DAY_OF_MONTH, -1);
            date = night.getTime();
        }
        Calendar today = resetCalendarObjectToMidnight(Calendar.getInstance());
        Calendar yesterday = resetCalendarObjectToMidnight(Calendar.getInstance());
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String day;
        // Anything from today's midnight on is "today", so the shifted night of yesterday reads as
        // yesterday.
        if (!date.before(today.getTime())) {
            day = ctx.getString(R.string.history_today);
        } else if (!date.before(yesterday.getTime())) {
            day = ctx.getString(R.string.history_yesterday);
        } else {
            day = formatDateToLocale(ctx, date);
        }
        return day + ", " + ctx.getResources().getStringArray(R.array.checkin_times)[getCheckinSlot(cal)];
    }

    private static int getCheckinSlot(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Before the first slot start it is still night.
        int slot = CHECKIN_SLOT_START_HOURS.length - 1;
        for (int i = 0; i < CHECKIN_SLOT_START_HOURS.length; i++) {
            // The last start not after the hour wins, which needs CHECKIN_SLOT_START_HOURS in
            // ascending order.
            if (hour >= CHECKIN_SLOT_START_HOURS[i]) slot = i;
        }
        return slot;
    }

    /**
     * @return the drawable of that name, or a placeholder if there is none (Picasso throws on 0).
     * Own foods have no image2, so the name may be null.
     */
    public static int getDrawableId(Context ctx, String imageName) {
        // getIdentifier returns 0 for an unknown name, and a null name is mapped to 0 too, so both
        // end at the placeholder.
        int id = imageName == null ? 0 : ctx.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());
        return id != 0 ? id : R.drawable.placeholder_image;
    }

    /**
     * Same lookup and fallback as getDrawableId.
     */
    public static int getIconDrawableId(Context ctx, String imageName) {
        return getDrawableId(ctx, imageName);
    }

    /**
     * Same lookup and fallback as getDrawableId.
     */
    public static int getBadgeDrawableId(Context ctx, String imageName) {
        return getDrawableId(ctx, imageName);
    }

    /**
     * A day's date without time in the locale's format; the archive's history groups by it.
     */
    public static String formatDateToLocale(Context ctx, Date date) {
        return DateFormat.getDateInstance(DateFormat.FULL, ctx.getResources().getConfiguration().locale).format(date);
    }

    /**
     * The range spinner of the archive: the five fixed ranges of R.array.date_filter, then past
     * weeks as "dd.MM.yy - dd.MM.yy", newest first, starting on the week start of the settings.
     */
    public static ArrayAdapter<String> createDateFilterAdapter(Context ctx) {
        List<String> items = new ArrayList<String>(Arrays.asList(ctx.getResources().getStringArray(R.array.date_filter)));
        // A numeric pattern, so the items look the same in every locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
        // The same current week start as BarViewFragment and HistoryFragmentByDay compute.
        Calendar start = resetCalendarObjectToMidnight(Calendar.getInstance());
        moveToWeekStart(start, new Settings().getFirstDayOfWeek());
        for (int i = 0; i < DATE_FILTER_WEEKS; i++) {
            // The first step back comes before the first item, so the newest week offered is the
            // one before the current week.
            start.add(Calendar.DAY_OF_MONTH, -7);
            // Cloned so start keeps stepping back by whole weeks; end is start + 6, seven days in
            // all.
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 6);
            items.add(sdf.format(start.getTime()) + " - " + sdf.format(end.getTime()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * The serving-size pictures of a group drawable (or groupmisc_full). Never exactly two: the
     * page dots need more than two, and a swipe over two pages without dots fails.
     */
    public static List<Integer> getImages(int group) {
        // Arrays.asList gives a fixed-size list, so callers must not add to or remove from it.
        switch (group) {
            case R.drawable.group6_pyramide_full:
                return Arrays.asList(R.drawable.serving_group6_1, R.drawable.serving_group6_2, R.drawable.serving_group6_3);
            case R.drawable.group5a_pyramide_full:
                return Arrays.asList(R.drawable.serving_group5a_1, R.drawable.serving_group5a_2, R.drawable.serving_group5a_3);
            case R.drawable.group5b_pyramide_full:
                return Arrays.asList(R.drawable.serving_group5b_1, R.drawable.serving_group5b_2, R.drawable.serving_group5b_3);
            case R.drawable.group4a_pyramide_full:
                return Arrays.asList(R.drawable.serving_group4a_1, R.drawable.serving_group4a_2, R.drawable.serving_group4a_3);
            case R.drawable.group3a_pyramide_full:
                return Arrays.asList(R.drawable.serving_group3a_1, R.drawable.serving_group3a_2, R.drawable.serving_group3a_3);
            case R.drawable.group3b_pyramide_full:
                return Arrays.asList(R.drawable.serving_group3b_1, R.drawable.serving_group3b_2, R.drawable.serving_group3b_3);
            case R.drawable.group2a_pyramide_full:
                return Arrays.asList(R.drawable.serving_group2a_1, R.drawable.serving_group2a_2, R.drawable.serving_group2a_3);
            case R.drawable.group1_pyramide_full:
                return Arrays.asList(R.drawable.serving_group1_1, R.drawable.serving_group1_2, R.drawable.serving_group1_3);
            case R.drawable.groupmisc_full:
                return Arrays.asList(R.drawable.serving_groupmisc_1, R.drawable.serving_groupmisc_2, R.drawable.serving_groupmisc_3);
            // Any other id gets no pictures and an empty list, never null.
            default:
                return new ArrayList<Integer>();
        }
    }

    /**
     * Portions in the locale's format with at most one decimal, e.g. "1,5".
     */
    public static String formatPortions(float portions) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        // The minimum fraction digits stay 0, so 2.0 is shown as "2".
        numberFormat.setMaximumFractionDigits(1);
        return numberFormat.format(portions);
    }

    /**
     * The portions of the given food group in a food entry; a missing value counts as 0.
     */
    public static float getPortions(FoodEntry food, Settings.FoodGroups group) {
        Float portions = null;
        // A group without a case here keeps null and so counts as 0.
        switch (group) {
            case SWEET:
                portions = food.getPortionSizeExtras();
                break;
            case FAT:
                portions = food.getPortionSizeFatAndOil();
                break;
            case MILK_AND_CHEESE:
                portions = food.getPortionSizeMilkproducts();
                break;
            case FISH_AND_MEAT:
                portions = food.getPortionSizeMeatAndFish();
                break;
            case CEREAL:
                portions = food.getPortionSizeBread();
                break;
            case FRUIT:
                portions = food.getPortionSizeFruits();
                break;
            case VEGETABLE:
                portions = food.getPortionSizeVegetables();
                break;
            case BEVERAGE:
                portions = food.getPortionSizeBeverages();
                break;
        }
        return portions == null ? 0 : portions;
    }
}
