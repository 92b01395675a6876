package de.velmefen.android.ernaehrungspyramide.archive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.extendedViews.BarView;
import de.velmefen.android.ernaehrungspyramide.fragments.PyramidFragment;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment with a bar view that shows statistics of the consumed food for a selectable time range.<br>
 * Its based on {@link BarView}
 */


public class BarViewFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * The first day of the week from the settings anchors every range that the spinner offers.
     */
    private Settings settings = new Settings();
    /**
     * This pattern must match the "dd.MM.yy - dd.MM.yy" entries that the filter adapter lists from
     * position 5 on.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
    private Spinner dateSpinner;
    private BarView barView;
    private List<FoodHistoryEntry> foodHistoryEntries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_view3, container, false);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dateSpinner = getView().findViewById(R.id.sp_time_intervalls);
        ArrayAdapter<String> adapter = Helper.createDateFilterAdapter(getActivity());
        dateSpinner.setAdapter(adapter);
        dateSpinner.setOnItemSelectedListener(this);

        barView = getView().findViewById(R.id.barView);
        barView.showPrevNextControls(false);
        barView.setViewCaption(getString(R.string.protocol_from));
    }

    /**
     * Posted to the bar view so that the data is added after the view is laid out; it reads the
     * foodHistoryEntries field as it stands when it runs.
     */
    private Runnable drawFoodRunnable = new Runnable() {

        @Override
        public void run() {
            barView.addFood(PyramidFragment.analyzeFoodEntries(foodHistoryEntries));

            // for "all", the labels start at the date of the first entry
            if(dateSpinner.getSelectedItemPosition() == 4 && foodHistoryEntries != null && foodHistoryEntries.size() > 0) {
                Calendar minDate = Calendar.getInstance();
                minDate.setTime(foodHistoryEntries.get(foodHistoryEntries.size() - 1).getConsumedAt());
                barView.setDates(minDate, Calendar.getInstance(), Calendar.getInstance());
            }
        }
    };

    /**
     * Callers may pass new bounds before the view exists; the entries are then loaded but nothing
     * is drawn until a later post.
     */
    public void onDateChanged(Date fromDate, Date toDate) {
        foodHistoryEntries = DataProvider.getInstance(getActivity()).getFoodHistory(fromDate, toDate);
        if (barView != null)
            barView.post(drawFoodRunnable);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        int firstDayOfWeek = settings.getFirstDayOfWeek();

        Calendar maxDate = Calendar.getInstance();
        maxDate = Helper.resetCalendarObjectToMidnight(maxDate);
        // This moves today's midnight back to the latest first day of the week (today or before), so
        // every range ends at a week boundary.
        Helper.moveToWeekStart(maxDate, firstDayOfWeek);

        // end date for the query, maxDate is only used for the labels
        Calendar maxDateForQuery = Calendar.getInstance();
        maxDateForQuery = Helper.resetCalendarObjectToMidnight(maxDateForQuery);
        Helper.moveToWeekStart(maxDateForQuery, firstDayOfWeek);

        Calendar minDate = Calendar.getInstance();
        // Starts as a copy of the week start; each case below moves it back by its own span.
        minDate.setTime(maxDate.getTime());
        minDate = Helper.resetCalendarObjectToMidnight(minDate);

        switch (position) {
            // last Week
            case 0:
                // "Last week" ends on the day before the current week starts, and minDate lies six
                // days before that, so seven days in all. The query end stays at the week start.
                maxDate.add(Calendar.DAY_OF_WEEK, -1);
                minDate.setTime(maxDate.getTime());
                minDate.add(Calendar.DAY_OF_MONTH, -6);
                break;
            // one month
            case 1:
                // With week start Monday 9th, this range runs from the 9th of the previous month
                // up to Tuesday the 10th.
                minDate.add(Calendar.MONTH, -1);

                // including the next day for visual purposes
                maxDate.add(Calendar.DAY_OF_WEEK, 1);
                maxDateForQuery.add(Calendar.DAY_OF_WEEK, 1);
                break;
            // three months
            case 2:
                minDate.add(Calendar.MONTH, -3);

                // including the next day for visual purposes
                maxDate.add(Calendar.DAY_OF_WEEK, 1);
                maxDateForQuery.add(Calendar.DAY_OF_WEEK, 1);
                break;
            case 3:
                // six months
                minDate.add(Calendar.MONTH, -6);

                // including the next day for visual purposes
                maxDate.add(Calendar.DAY_OF_WEEK, 1);
                maxDateForQuery.add(Calendar.DAY_OF_WEEK, 1);
                break;
            case 4:
                // all
                minDate = null;
                maxDate = null;
                break;
        }
        // choose from list
        if(position >= 5) {
            // A ParseException leaves the computed week dates in place. The query of a listed week
            // ends at the midnight after its last day.
            String dateString = dateSpinner.getItemAtPosition(position).toString();
            String[] dateStringArray = dateString.split(" - ");


            try {
                minDate.setTime(sdf.parse(dateStringArray[0]));
                maxDate.setTime(sdf.parse(dateStringArray[1]));
                maxDateForQuery.setTime(maxDate.getTime());
                maxDateForQuery.add(Calendar.DAY_OF_MONTH, 1);
            } catch (ParseException e) {
                Rlog.e(TAG, e);
            }
        }
        // Label and query ends are kept apart because the visual end day can differ from the query
        // end.
        if(minDate != null) {
            foodHistoryEntries = DataProvider.getInstance(getActivity()).getFoodHistory(minDate.getTime(), maxDateForQuery.getTime());
            barView.setStartDateForLabels(minDate);
            barView.setEndDateForLabels(maxDate);
            barView.setEndDateForQuery(maxDateForQuery);
        }
        else {
            foodHistoryEntries = DataProvider.getInstance(getActivity()).getFoodHistory(null, null);
        }

        barView.post(drawFoodRunnable);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
