package de.velmefen.android.ernaehrungspyramide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.extendedViews.BarView;
import de.velmefen.android.ernaehrungspyramide.extendedViews.Pyramid;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The pyramid tab: the pyramid and the bars of one date range, today's when the tab is shown. The
 * bar view's prev/next reach {@link #onDateChanged(Date, Date)} through MainActivity.
 */
public class PyramidFragment extends Fragment {

    private static final String TAG = "PyramidFragment";
    private Pyramid pyramid;
    private BarView barView;
    /**
     * The range to show; set by onDateChanged while the tab is not shown, else today's.
     */
    private Date minDate;
    /**
     * This is the exclusive end of the range, a midnight.
     */
    private Date maxDate;

    /**
     * Sums each group over the check-ins: portions checked in times the food's portions of that
     * group. Returns a new, unsaved entry with all eight fields set; null or empty gives zeros.
     */
    public static FoodEntry analyzeFoodEntries(List<FoodHistoryEntry> entries) {
        float beverages = 0, vegetables = 0, fruits = 0, bread = 0, milk = 0, meat = 0, fat = 0, extras = 0;
        if (entries != null) {
            for (FoodHistoryEntry entry : entries) {
                FoodEntry food = entry.getAssociatedFoodEntry();
                // A check-in without its food entry adds nothing.
                if (food == null) {
                    continue;
                }
                // For example, 2 portions of a food with 0.5 bread add 1.0 to bread.
                float portions = entry.getPortionSize();
                beverages += portions * orZero(food.getPortionSizeBeverages());
                vegetables += portions * orZero(food.getPortionSizeVegetables());
                fruits += portions * orZero(food.getPortionSizeFruits());
                bread += portions * orZero(food.getPortionSizeBread());
                milk += portions * orZero(food.getPortionSizeMilkproducts());
                meat += portions * orZero(food.getPortionSizeMeatAndFish());
                fat += portions * orZero(food.getPortionSizeFatAndOil());
                extras += portions * orZero(food.getPortionSizeExtras());
            }
        }
        FoodEntry total = new FoodEntry();
        total.setPortionSizeBeverages(beverages);
        total.setPortionSizeVegetables(vegetables);
        total.setPortionSizeFruits(fruits);
        total.setPortionSizeBread(bread);
        total.setPortionSizeMilkproducts(milk);
        total.setPortionSizeMeatAndFish(meat);
        total.setPortionSizeFatAndOil(fat);
        total.setPortionSizeExtras(extras);
        return total;
    }

    /**
     * A missing group value counts as zero.
     */
    private static float orZero(Float value) {
        return value == null ? 0 : value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pyramid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pyramid = view.findViewById(R.id.pyramid);
        // before the first layout, which sizes the icons
        pyramid.setDeviceDensity(getResources().getDisplayMetrics().density);
        barView = view.findViewById(R.id.barViewPyramid);

        // When a range is already set, this calendar's time is replaced by minDate below.
        Calendar start = Calendar.getInstance();
        // On first creation, and after onDestroyView, the range is today's midnight until the next
        // midnight.
        if (minDate == null) {
            start = Helper.resetCalendarObjectToMidnight(start);
            minDate = start.getTime();
            start.add(Calendar.DAY_OF_MONTH, 1);
            maxDate = start.getTime();
        }
        // the bar view labels the range's last day, the query ends at the next midnight
        start.setTime(minDate);
        Calendar end = Calendar.getInstance();
        end.setTime(maxDate);
        Calendar lastDay = (Calendar) end.clone();
        // For example, the range Monday midnight to Wednesday midnight is labelled Monday to
        // Tuesday.
        lastDay.add(Calendar.DAY_OF_MONTH, -1);
        barView.setDates(start, lastDay, end);
        show();
        BadgeManager.checkApplocationTimer(getActivity(), BadgeManager.APPLOCATIONTIMER_PYRAMIDE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pyramid = null;
        barView = null;
        // shown again, the tab starts at today
        minDate = null;
        maxDate = null;
    }

    public void onDateChanged(Date min, Date max) {
        minDate = min;
        maxDate = max;
        // Without a view only the range is kept, and onViewCreated shows it.
        if (pyramid != null) {
            show();
        }
    }

    private void show() {
        final FoodEntry total = analyzeFoodEntries(DataProvider.getInstance(getActivity()).getFoodHistory(minDate, maxDate));
        // posted so that it runs after the pyramid's first layout has sized the icons
        pyramid.post(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed before the posted code runs.
                if (pyramid != null) {
                    pyramid.reset();
                    pyramid.addFood(total);
                }
            }
        });
        // The bar view is updated at once; it needs no layout first.
        barView.addFood(total);
    }
}
