/*
 * Builds its rows in code and keeps three calendars. startForLabels and endForLabels only drive
 * the date text, while startForLabels and the exclusive endForQuery give the day count that scales
 * every goal. Each setter and addFood ends in redraw, which recomputes the text, the day count and
 * every bar from the last FoodEntry. Calendars passed in are cloned, so the caller's later changes
 * do not move the view.
 */
package de.velmefen.android.ernaehrungspyramide.extendedViews;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.Settings.FoodGroups;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one bar per food group: the portions eaten in a date range against the user's goal times
 * the range's days, with a caption and the range's dates. Prev/next move the range by its length
 * and tell the {@link OnDateChangedCallback} found in the view's context; the setters tell nobody.
 */
public class BarView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "BarView";

    /**
     * Implemented by the hosting activity; no listener is registered, the view finds it through
     * its context.
     */
    public interface OnDateChangedCallback {
        void onDateChanged(Date min, Date max);
    }

    // pyramid order from the top, with the colours of the groups' pyramid drawables
    private static final FoodGroups[] GROUPS = {FoodGroups.SWEET, FoodGroups.FAT, FoodGroups.MILK_AND_CHEESE,
            FoodGroups.FISH_AND_MEAT, FoodGroups.CEREAL, FoodGroups.FRUIT, FoodGroups.VEGETABLE, FoodGroups.BEVERAGE};
    /**
     * ICONS and COLORS are indexed in step with GROUPS; init reads ICONS[i] and COLORS[i] for each
     * i below GROUPS.length, so all three need the same length and order.
     */
    private static final int[] ICONS = {R.drawable.legend_group1_en, R.drawable.legend_group2a_en, R.drawable.legend_group3a_en,
            R.drawable.legend_group3b_en, R.drawable.legend_group4a_en, R.drawable.legend_group5a_en,
            R.drawable.legend_group5b_en, R.drawable.legend_group6_en};
    private static final int[] COLORS = {0xFFE53935, 0xFFFDD835, 0xFF42A5F5, 0xFF8D6E63, 0xFFFFB300, 0xFFFB8C00,
            0xFF43A047, 0xFF26C6DA};

    /**
     * Two-digit day, month and year; only redraw uses it.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
    private final ProgressBar[] bars = new ProgressBar[GROUPS.length];
    private final TextView[] values = new TextView[GROUPS.length];
    private Settings settings;
    private TextView tvCaption;
    private TextView tvDates;
    /**
     * Null until addFood is called, in which case redraw shows 0 for every group.
     */
    private FoodEntry food;
    private Calendar startForLabels;
    private Calendar endForLabels;
    /**
     * Exclusive end of the data given to addFood; the day count and the steps use it.
     */
    private Calendar endForQuery;

    public BarView(Context context) {
        super(context);
        init();
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.bar_view, this, true);
        settings = new Settings();
        tvCaption = findViewById(R.id.tv_bar_caption);
        tvDates = findViewById(R.id.tv_bar_dates);
        findViewById(R.id.btn_bar_prev).setOnClickListener(this);
        findViewById(R.id.btn_bar_next).setOnClickListener(this);

        // today, until tomorrow's midnight
        startForLabels = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
        // Start and label end are the same day here, so the label shows a single date and the day
        // count is 1.
        endForLabels = (Calendar) startForLabels.clone();
        endForQuery = (Calendar) startForLabels.clone();
        endForQuery.add(Calendar.DAY_OF_MONTH, 1);

        LinearLayout rows = findViewById(R.id.ll_bars);
        // 20 dp converted to pixels, e.g. density 2.0 gives 40 px.
        int iconSize = (int) (20 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < GROUPS.length; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(ICONS[i]);
            row.addView(icon, new LayoutParams(iconSize, iconSize));
            // Passing the horizontal style attribute gives a bar instead of the default spinner.
            bars[i] = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bars[i].setProgressTintList(ColorStateList.valueOf(COLORS[i]));
            // With a maximum of 100, progress is a percentage of the target.
            bars[i].setMax(100);
            // Width 0 with weight 1 gives the bar all the row space left by the icon and the value
            // text.
            row.addView(bars[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            values[i] = new TextView(getContext());
            row.addView(values[i]);
            rows.addView(row);
        }
        // The first draw shows zeros against today's targets.
        redraw();
    }

    public void showPrevNextControls(boolean show) {
        // INVISIBLE rather than GONE keeps the buttons' space, so the rows do not shift.
        findViewById(R.id.btn_bar_prev).setVisibility(show ? VISIBLE : INVISIBLE);
        findViewById(R.id.btn_bar_next).setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setViewCaption(String caption) {
        tvCaption.setText(caption);
    }

    /**
     * Replaces the shown totals.
     */
    public void addFood(FoodEntry food) {
        this.food = food;
        redraw();
    }

    public void setDates(Calendar startForLabels, Calendar endForLabels, Calendar endForQuery) {
        this.startForLabels = (Calendar) startForLabels.clone();
        this.endForLabels = (Calendar) endForLabels.clone();
        this.endForQuery = (Calendar) endForQuery.clone();
        redraw();
    }

    public void setStartDateForLabels(Calendar startForLabels) {
        this.startForLabels = (Calendar) startForLabels.clone();
        redraw();
    }

    public void setEndDateForLabels(Calendar endForLabels) {
        this.endForLabels = (Calendar) endForLabels.clone();
        redraw();
    }

    public void setEndDateForQuery(Calendar endForQuery) {
        this.endForQuery = (Calendar) endForQuery.clone();
        redraw();
    }

    /**
     * The days from the start's day up to the query end, a begun day counted whole.
     */
    private int getDays() {
        // The start is taken back to midnight on a copy, so a start at 15:00 on Monday with a
        // query end at midnight starting Wednesday counts Monday and Tuesday: 2.
        Calendar day = Helper.resetCalendarObjectToMidnight((Calendar) startForLabels.clone());
        int days = 0;
        while (day.before(endForQuery)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        // At least 1, so an end at or before the start still gives the plain daily target and a
        // one-day step.
        return Math.max(1, days);
    }

    @Override
    public void onClick(View v) {
        // The step is the current length, e.g. a 7-day range moves by 7 days and a single day by
        // 1.
        int step = v.getId() == R.id.btn_bar_prev ? -getDays() : getDays();
        startForLabels.add(Calendar.DAY_OF_MONTH, step);
        endForLabels.add(Calendar.DAY_OF_MONTH, step);
        endForQuery.add(Calendar.DAY_OF_MONTH, step);
        redraw();
        Context context = getContext();
        // The view's context may be a wrapper such as a theme wrapper around the activity, so base
        // contexts are followed until a callback or a non-wrapper is found.
        while (context instanceof ContextWrapper && !(context instanceof OnDateChangedCallback)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // With no callback found, only this view moves.
        if (context instanceof OnDateChangedCallback) {
            ((OnDateChangedCallback) context).onDateChanged(startForLabels.getTime(), endForQuery.getTime());
        }
    }

    private void redraw() {
        String start = sdf.format(startForLabels.getTime());
        String end = sdf.format(endForLabels.getTime());
        // One date when both ends format alike, otherwise "start - end".
        tvDates.setText(start.equals(end) ? start : start + " - " + end);
        int days = getDays();
        for (int i = 0; i < GROUPS.length; i++) {
            float amount = food == null ? 0 : Helper.getPortions(food, GROUPS[i]);
            // The daily limit times the days, e.g. a limit of 2 over 7 days gives 14.
            float target = settings.getFoodLimit(GROUPS[i]) * days;
            // E.g. 10.5 of 14 gives round(75.0) = 75. Amounts over the target are capped at 100,
            // and a target of 0 or less shows an empty bar instead of dividing by it.
            bars[i].setProgress(target > 0 ? Math.min(100, Math.round(amount * 100 / target)) : 0);
            // The German locale uses a decimal comma, e.g. " 10,5 / 14,0".
            values[i].setText(String.format(Locale.GERMANY, " %.1f / %.1f", amount, target));
        }
        invalidate();
    }
}
