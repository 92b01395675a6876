/*
 * Hosts the archive screen, which shows one of two child fragments in a single container: a
 * statistics bar view or a list of the history grouped by day. onActivityCreated wires the
 * history, statistics and share buttons, creates both children and shows the statistics first.
 * Each show method replaces the container's content only when its own child is not found by id.
 * The share button checks whether the history child is present: if so, the complete food history
 * is exported as semicolon-separated text, otherwise the container is shared as an image.
 */
package de.velmefen.android.ernaehrungspyramide.archive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.SystemHelper;

import java.text.SimpleDateFormat;

/**
 * Fragment for the archive. Contains two child fragments: {@link BarViewFragment} and {@link HistoryFragmentByDay}
 */
public class ArchiveFragment extends Fragment implements View.OnClickListener {
    private String TAG = Global.LOG_PREFIX + getClass().getSimpleName();
    private BarViewFragment barViewFragment;
    private HistoryFragmentByDay historyFragment;
    private Button btHistory;
    private Button btStats;
    /**
     * Formats each entry's consumption time to the minute for the first CSV column, using the
     * default locale and time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_archive, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btHistory = getView().findViewById(R.id.buttonVerlauf);
        btStats = getView().findViewById(R.id.buttonStats);
        btHistory.setOnClickListener(this);
        btStats.setOnClickListener(this);

        getView().findViewById(R.id.btn_share).setOnClickListener(this);

        // Both children are created here, before either is attached, and are reused by every later
        // button press.
        barViewFragment = new BarViewFragment();
        historyFragment = new HistoryFragmentByDay();

        showBarViewFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonVerlauf:
                showHistoryFragment();
                break;
            case R.id.buttonStats:
                showBarViewFragment();
                break;
            case R.id.btn_share:
                // the history is shared as CSV, the statistics as an image of the view
                    if (getChildFragmentManager().findFragmentById(historyFragment.getId()) != null) {
                            // The CSV is built from the complete history, not from the range
                            // picked in the history child's spinner.
                            generateCSVAndSend();
                    } else {
                        // The container holds whichever child is currently shown, so the shared
                        // image matches what is on screen.
                        View fragmentContainer = getView().findViewById(R.id.fragmentContainer);
                        SystemHelper.shareView(getActivity(), fragmentContainer, null, null, null);
                    }

                break;
        }
    }


    /**
     * Builds one header line, then one line per history entry with eleven fields separated by ';',
     * each line ended by '\n', and passes the whole text to the share helper. With no entries,
     * only the header is shared.
     */
    private void generateCSVAndSend() {
        // The column order here must match the order in which the loop appends values; changing
        // one without the other shifts every column.
        String csvData = "Datum;Lebensmittelname;Portionsmenge;Brot, Getreide und Beilagen;Extras;Fette und Öle;Fleisch, Fisch, Ei;Gemüse, Salat;Getränke;Milch und -produkte;Obst\n";

        // iterate over complete food history entry list
        for (FoodHistoryEntry mFoodHistoryEntry : DataProvider.getInstance(getActivity()).getFoodHistoryComplete()) {
            // The eight food group values come from the associated food entry, while the portion
            // size comes from the history entry itself.
            FoodEntry mFoodEntry = mFoodHistoryEntry.getAssociatedFoodEntry();

            // Only the first field has no leading separator; every later field is prefixed with
            // ';'.
            csvData += sdf.format(mFoodHistoryEntry.getConsumedAt());

            // Food Name
            csvData += ";" + mFoodEntry.getName();

            // Portion Size
            csvData += ";" + mFoodHistoryEntry.getPortionSize();

            // Brot, Getreide und Beilagen
            csvData += ";" + mFoodEntry.getPortionSizeBread();

            // Extras
            csvData += ";" + mFoodEntry.getPortionSizeExtras();

            // Fette und Öle
            csvData += ";" + mFoodEntry.getPortionSizeFatAndOil();

            // Fleisch, Fisch, Ei
            csvData += ";" + mFoodEntry.getPortionSizeMeatAndFish();

            // Gemüse, Salat
            csvData += ";" + mFoodEntry.getPortionSizeVegetables();

            // Getränke
            csvData += ";" + mFoodEntry.getPortionSizeBeverages();

            // Milch, und- produkte
            csvData += ";" + mFoodEntry.getPortionSizeMilkproducts();

            // Obst
            csvData += ";" + mFoodEntry.getPortionSizeFruits();

            // End line
            csvData += "\n";
        }

        SystemHelper.shareString(getActivity(), csvData, null, null, null);
    }

    private void sendStringAsAttachment(String string) {
    }

    private void showBarViewFragment() {
        if (getChildFragmentManager().findFragmentById(barViewFragment.getId()) == null) {
            FragmentTransaction mBarViewFragmentTransaction = getChildFragmentManager().beginTransaction();
            // replace removes whatever child is in the container before adding this one. commit
            // only schedules the change, so the switch happens after this method returns.
            mBarViewFragmentTransaction.replace(R.id.fragmentContainer, barViewFragment, barViewFragment.getTag()).commit();
        }
    }

    private void showHistoryFragment() {
        if (getChildFragmentManager().findFragmentById(historyFragment.getId()) == null) {
            FragmentTransaction mHistoryFragmentTransaction = getChildFragmentManager().beginTransaction();
            // The history child's spinner fires its first selection once it is laid out, and that
            // selection loads the list.
            mHistoryFragmentTransaction.replace(R.id.fragmentContainer, historyFragment, historyFragment.getTag()).commit();
        }
    }

}
