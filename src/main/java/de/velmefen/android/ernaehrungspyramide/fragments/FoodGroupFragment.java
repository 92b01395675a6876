/*
 * Shows the food groups in a list: a disabled info header, one row per group name from resources
 * with icons from Helper.foodIcons, and a final combined-food row. Tapping a row runs a badge
 * check for this screen. Positions 1 to 9 then set a group HTML page and title on a single shared
 * WebViewFragment. That fragment replaces content_frame in a transaction added to the back stack.
 * Row positions come only from the order in which items are added in onViewCreated, and the switch
 * in onGroupClicked relies on that order.
 */
package de.velmefen.android.ernaehrungspyramide.fragments;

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
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.util.ArrayList;

public class FoodGroupFragment extends Fragment implements AdapterView.OnItemClickListener {


    private GenericListAdapter adapter;
    private String TAG = Global.LOG_PREFIX + getClass().getSimpleName();
    /**
     * One instance is reused for every click; setPage is called on it before each replace.
     */
    private WebViewFragment webViewFragment = new WebViewFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_foodgroups, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Get food groups. */
        ListView lv = view.findViewById(R.id.list);

        // Anonymous subclass so that enabled state can depend on the record type of each row.
        adapter = new GenericListAdapter(getActivity()) {

            @Override
            public boolean isEnabled(int position) {
                // Only FoodRecord rows are enabled, so the InfoBoxRecord header at position 0 does
                // not get clicks or selection.
                return getDataProvider().getItem(position) instanceof FoodRecord;
            }
        };
        // Binds FoodRecord rows to the group row layout; the favorite icon is always hidden
        // because groups cannot be favorites.
        adapter.registerView(R.layout.row_food_group, FoodRecord.class, new IViewTypeCallback<FoodRecord>() {
            @Override
            public void fillView(FoodRecord item, int position, ViewHolder vh) {
                vh.getTextView(R.id.tv_food_name).setText(item.name);
                vh.getImageView(R.id.iv_food_icon).setImageResource(item.icon);
                vh.getView(R.id.iv_favorite).setVisibility(View.GONE);
            }
        });

        // Registered with no fill callback, so the header layout is shown as inflated.
        adapter.registerView(R.layout.header_more_food_group_list, InfoBoxRecord.class, null);

        DataProvider dataProvider = adapter.getDataProvider();
        // Adding order fixes positions: header at 0, groups from 1 up to the array length, then
        // combined food after the last group.
        dataProvider.addItem(new InfoBoxRecord());
        dataProvider.addItems(getFoodGroupData());
        dataProvider.addItem(new FoodRecord(getString(R.string.combined_food), R.drawable.groupmisc_full));
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(this);

    }


    /**
     * Get groups including images.
     */
    private ArrayList<FoodRecord> getFoodGroupData() {
        ArrayList<FoodRecord> groups = new ArrayList<>();
        String[] strGroups = getResources().getStringArray(R.array.food_groups);

        // Icons are read in parallel with the names by index, so the icon array needs at least as
        // many entries as food_groups or the loop throws ArrayIndexOutOfBoundsException.
        int[] icons = Helper.foodIcons;

        for (int i = 0; i < strGroups.length; i++) {
            groups.add(new FoodGroupFragment.FoodRecord(strGroups[i], icons[i]));
        }

        return groups;
    }


    /**
     * Holds one row's display name and drawable id; fillView reads the private fields directly
     * from the enclosing class.
     */
    private class FoodRecord {
        public FoodRecord(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }

        private String name;
        private int icon;
    }

    /**
     * Empty marker type used only to select the header layout for position 0.
     */
    private class InfoBoxRecord {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw list position is passed on, so the header offset is part of the numbering used
        // in onGroupClicked.
        onGroupClicked(position);
    }

    public void onGroupClicked(int position) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The badge check runs on every click, before the position is examined.
        BadgeManager.checkApplocation(getActivity(), BadgeManager.APPLOCATION_LEBENSMITTELGRUPPEN);
        // Example: the first group row is at position 1 because the header is at 0, so it loads
        // group6.html with the beverages title; position 9 loads the combined-food page.
        switch (position) {
            case 1:
                webViewFragment.setPage("group6.html", getString(R.string.food_group_beverages));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;
            case 2:
                webViewFragment.setPage("group5a.html", getString(R.string.food_group_fruit));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;
            case 3:
                webViewFragment.setPage("group5b.html", getString(R.string.food_group_vegetables));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;
            case 4:
                webViewFragment.setPage("group4a.html", getString(R.string.food_group_bread));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;
            case 5:
                webViewFragment.setPage("group3a.html", getString(R.string.food_group_milk));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;
            case 6:
                webViewFragment.setPage("group3b.html", getString(R.string.food_group_meat));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;
            case 7:
                webViewFragment.setPage("group2a.html", getString(R.string.food_group_fat_and_oil));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;
            case 8:
                webViewFragment.setPage("group1.html", getString(R.string.food_group_extras));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);

                break;
            case 9:
                webViewFragment.setPage("groupMisc.html", getString(R.string.food_group_combined));
                fragmentTransaction.replace(R.id.content_frame, webViewFragment, null);
                break;

        }

        if (fragmentTransaction != null) {
            // Adding to the back stack lets Back return from the web page to this list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
