/*
 * Lists the consumed foods for a range chosen in a spinner, grouped by day through a
 * FoodHistoryAdapterByDay. onActivityCreated sets up the spinner and the list adapter. Each
 * selection computes a range from today's midnight and the week-start setting, queries
 * DataProvider and replaces the adapter's contents. Positions 0 to 3 are fixed ranges, 4 is the
 * whole history, and higher positions are listed weeks whose bounds are parsed from the item text.
 */
package de.velmefen.android.ernaehrungspyramide.archive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.adapters.FoodHistoryAdapterByDay;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment showing a list of the consumed foods for a selectable time range, grouped by day,
 * using a {@link FoodHistoryAdapterByDay}.
 *
 * @see BarViewFragment
 */

public class HistoryFragmentByDay extends Fragment implements AdapterView.OnItemSelectedListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Supplies the first day of the week that every computed range is aligned to.
     */
    private Settings settings = new Settings();
    /**
     * Parses the listed week items, whose bounds use a two-digit year.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");

    /**
     * Set in onActivityCreated; onItemSelected uses it without a null check.
     */
    private FoodHistoryAdapterByDay mHistoryAdapter;
    private ListView listView;
    private Spinner dateSpinner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dateSpinner = getView().findViewById(R.id.sp_time_intervalls);

        ArrayAdapter<String> adapter = Helper.createDateFilterAdapter(getActivity());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dateSpinner.setAdapter(adapter);
        dateSpinner.setOnItemSelectedListener(this);

        listView = getView().findViewById(R.id.listView);

        // The cast needs the hosting activity to be a BaseActivity, otherwise a ClassCastException
        // is thrown here.
        mHistoryAdapter = new FoodHistoryAdapterByDay((BaseActivity) getActivity());
        listView.setAdapter(mHistoryAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        int firstDayOfWeek = settings.getFirstDayOfWeek();

        Calendar maxDate = Calendar.getInstance();
        maxDate = Helper.resetCalendarObjectToMidnight(maxDate);
        // All ranges end at the latest first day of the week (today or before), which the settings define.
        Helper.moveToWeekStart(maxDate, firstDayOfWeek);

        // end date for the query
        Calendar maxDateForQuery = Calendar.getInstance();
        maxDateForQuery = Helper.resetCalendarObjectToMidnight(maxDateForQuery);
        // maxDateForQuery is the upper bound passed to the query and starts at the same week start
        // as maxDate.
        Helper.moveToWeekStart(maxDateForQuery, firstDayOfWeek);

        Calendar minDate = Calendar.getInstance();
        minDate.setTime(maxDate.getTime());
        // minDate starts as a copy of the week start, and each case below moves it back.
        minDate = Helper.resetCalendarObjectToMidnight(minDate);

        switch (position) {
            // last Week
            case 0:
                // Example: if the week start is midnight of day W, maxDate becomes W−1 and minDate
                // W−7, while the query end stays at W. The query therefore covers the seven full
                // days before W.
                maxDate.add(Calendar.DAY_OF_WEEK, -1);
                minDate.setTime(maxDate.getTime());
                minDate.add(Calendar.DAY_OF_MONTH, -6);
                break;
            // one month
            case 1:
                // For one month the query runs from W minus one month up to W plus one day.
                minDate.add(Calendar.MONTH, -1);

                // including the next day
                maxDate.add(Calendar.DAY_OF_WEEK, 1);
                maxDateForQuery.add(Calendar.DAY_OF_WEEK, 1);
                break;
            // three months
            case 2:
                minDate.add(Calendar.MONTH, -3);

                // including the next day
                maxDate.add(Calendar.DAY_OF_WEEK, 1);
                maxDateForQuery.add(Calendar.DAY_OF_WEEK, 1);
                break;
            case 3:
                // six months
                minDate.add(Calendar.MONTH, -6);

                // including the next day
                maxDate.add(Calendar.DAY_OF_WEEK, 1);
                maxDateForQuery.add(Calendar.DAY_OF_WEEK, 1);
                break;
            case 4:
                // all
                minDate = null;
                // Both bounds become null, and the null branch below queries the whole history.
                maxDate = null;
                break;

        }

        // choose from list
        if (position >= 5) {
            // The item text is expected as two dates in the form dd.MM.yy, separated by " - ".
            String dateString = dateSpinner.getItemAtPosition(position).toString();
            String[] dateStringArray = dateString.split(" - ");


            try {
                // If parsing fails, the previous dates stay in effect. The query of a listed week
                // ends at the midnight after its last day.
                minDate.setTime(sdf.parse(dateStringArray[0]));
                maxDate.setTime(sdf.parse(dateStringArray[1]));
                maxDateForQuery.setTime(maxDate.getTime());
                maxDateForQuery.add(Calendar.DAY_OF_MONTH, 1);
            } catch (ParseException e) {
                Rlog.e(TAG, e);
            }
        }

        // Both branches below replace this empty list.
        List<FoodHistoryEntry> foodHistoryEntries = new ArrayList<>();
        if (minDate != null) {
            
            // A non-null minDate means maxDateForQuery was set too, because only case 4 nulls the
            // bounds and it leaves maxDateForQuery alone.
            foodHistoryEntries = DataProvider.getInstance(getActivity()).getFoodHistory(minDate.getTime(), maxDateForQuery.getTime());
        } else {
            
            foodHistoryEntries = DataProvider.getInstance(getActivity()).getFoodHistory(null, null);
        }

        // The adapter is cleared before the new entries are added, so the list holds only the
        // selected range. Notifying after both calls redraws the list once.
        mHistoryAdapter.clearAll();
        
        mHistoryAdapter.addAll(foodHistoryEntries);
        mHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
