/*
 * Builds a list screen of food groups with an info box row at the top, one row per food group read
 * from resources with icons taken from Helper, and a final combined-food row. An anonymous
 * GenericListAdapter subclass draws FoodRecord rows through a registered fill callback and draws
 * the info box from its own layout. It reports only FoodRecord rows as enabled, so the info box
 * row is not clickable. Tapping a food row builds a ServingSizeDisplayFragment from that row's
 * name and icon and swaps it into the content frame on the back stack.
 */
package de.velmefen.android.ernaehrungspyramide.servingsize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.hahnrobert.genericadapter.GenericListAdapter;
import com.github.hahnrobert.genericadapter.IViewTypeCallback;
import com.github.hahnrobert.genericadapter.core.ViewHolder;
import com.github.hahnrobert.genericadapter.data.DataProvider;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.util.ArrayList;

/**
 * Fragment showing the overview screen for the serving size module that displays the list of food groups
 * from which the user has to choose one in order to show the serving size information for it.
 */
public class ServingSizeFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GenericListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serving_size, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BadgeManager.checkApplocation(getActivity(), BadgeManager.APPLOCATION_PORTIONEN);
        // Setup the adapter
        ListView listView = view.findViewById(R.id.list);
        // The ListView delivers clicks only for rows its adapter reports as enabled, so treating
        // the info box as disabled keeps it away from onItemClick, whose cast to FoodRecord
        // depends on this.
        adapter = new GenericListAdapter(getActivity()) {
            @Override public boolean isEnabled(int position) {
                Object item = getDataProvider().getItem(position);
                return item instanceof FoodRecord;
            }
        };
        // Prepare the view for the food record items
        adapter.registerView(R.layout.row_food_group, FoodRecord.class, new IViewTypeCallback<FoodRecord>() {
            @Override public void fillView(FoodRecord item, int position, ViewHolder holder) {
                holder.getTextView(R.id.tv_food_name).setText(item.name);
                holder.getImageView(R.id.iv_food_icon).setImageResource(item.icon);
                // The shared food-group row layout has a favorite icon, and this list always hides
                // it.
                holder.getView(R.id.iv_favorite).setVisibility(View.GONE);
            }
        });
        // A null callback means the info box row is drawn from its layout alone, with no data
        // filled in per item.
        adapter.registerView(R.layout.row_serving_size_info_box, ServingSizeFragment.InfoBoxRecord.class, null);
        // Fill the listview with data
        DataProvider data = adapter.getDataProvider();
        // The order of these adds sets each row's position: the info box is at 0, the food groups
        // start at 1, and the combined-food row comes last. For example, with three food groups
        // the combined row sits at position 4.
        data.addItem(new ServingSizeFragment.InfoBoxRecord());
        data.addItems(getFoodGroupData());
        data.addItem(new FoodRecord(getString(R.string.combined_food), R.drawable.groupmisc_full));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the same data provider that was filled in onViewCreated.
        FoodRecord record = (FoodRecord) adapter.getDataProvider().getItem(position);
        ServingSizeDisplayFragment serving = new ServingSizeDisplayFragment.Builder().setFoodIcon(record.icon).setFoodName(record.name).build();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, serving);
        // The back stack entry is named after the food, so pressing Back returns to this list.
        transaction.addToBackStack(record.name);
        transaction.commit();
    }

    /**
     * Returns the food groups from the resources.
     */
    private ArrayList<FoodRecord> getFoodGroupData() {
        ArrayList<FoodRecord> foodGroupData = new ArrayList<>();
        String[] foodGroups = getResources().getStringArray(R.array.food_groups);
        // Names and icons are paired by index, so Helper.foodIcons needs at least as many entries
        // as the food_groups array. Otherwise the loop throws an ArrayIndexOutOfBoundsException.
        int[] icons = Helper.foodIcons;
        for(int i = 0; i < foodGroups.length; i++) {
            foodGroupData.add(new FoodRecord(foodGroups[i], icons[i]));
        }
        return foodGroupData;
    }

    // Data class for the food related fragments
    private class FoodRecord {

        /**
         * These fields are read directly by the outer fragment when it fills rows and handles
         * clicks.
         */
        private String name;
        private int icon;

        public FoodRecord(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }

    }

    // Data class which is used by the view to draw the info box.
    private class InfoBoxRecord { }

}
