/*
 * Shows the last wizard step: a list of the chosen food groups with half or full pyramid icons,
 * framed by a picture header, a selected-food header and a footer holding the add button. The
 * activity passes in group numbers and portion sizes through setSelectedFoodGroupData, which
 * builds one string map per row and sets the adapter. getSelectedFoodGroupIcons later reads the
 * icon ids back out of those rows. The header picture comes from a stored path and is reloaded on
 * resume or through refreshUI.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.velmefen.android.ernaehrungspyramide.PreferenceHelper;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.adapters.SimpleFoodAdapter;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddFragmentWizard4 extends BaseFragment {
    private Button btnAdd;
    private AddActivity mAddActivity;
    private ListView lvFoodGroups;
    /**
     * Names of the chosen groups, in the order of the array passed to setSelectedFoodGroupData
     * rather than in list order.
     */
    private String[] selectedFoodGroupNames;
    private View vAddFooter;
    private View vSelectedFoodHeader;
    private View vFoodImageHeader;
    private ImageView ivMyPicture;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAddActivity = (AddActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These header and footer views are inflated without a parent because the ListView adds
        // them itself in onViewCreated.
        vAddFooter = inflater.inflate(R.layout.footer_add_food_from_wizard, null);
        vSelectedFoodHeader = inflater.inflate(R.layout.header_selected_food, null);
        vFoodImageHeader = inflater.inflate(R.layout.header_selected_image, null);
        return inflater.inflate(R.layout.fragment_add_wizard_4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ivMyPicture = vFoodImageHeader.findViewById(R.id.iv_my_picture);

        btnAdd = vAddFooter.findViewById(R.id.btn_add);
        // The add button lives in the list footer, and its clicks go to the activity.
        btnAdd.setOnClickListener(mAddActivity);
        btnAdd.setEnabled(true);

        lvFoodGroups = view.findViewById(R.id.lv_food_groups);

        // The headers and footer are added before setSelectedFoodGroupData sets an adapter, so the
        // ListView wraps that adapter in a HeaderViewListAdapter, which getSelectedFoodGroupIcons
        // relies on.
        lvFoodGroups.addHeaderView(vFoodImageHeader);
        lvFoodGroups.addHeaderView(vSelectedFoodHeader);
        lvFoodGroups.addFooterView(vAddFooter);

    }


    @Override
    public void onResume() {
        super.onResume();
        refreshImage();
    }

    /**
     * Must run after onViewCreated, because lvFoodGroups is assigned there. The from and to arrays
     * bind the "icon" and "name" keys of each row map to the row's image view and text view.
     */
    public void setSelectedFoodGroupData(int[] selectedFoodGroups, Map<Settings.FoodGroups, Float> selectedPortionSize) {

        ArrayList<Map<String, String>> data = getFoodGroupData(selectedFoodGroups, selectedPortionSize);

        String[] from = new String[]{"icon", "name"};
        int[] to = new int[]{R.id.iv_food_icon, R.id.tv_food_name};

        SimpleFoodAdapter adapter = new SimpleFoodAdapter(getActivity(), data, R.layout.row_food_group, from, to);

        lvFoodGroups.setClickable(false);
        lvFoodGroups.setAdapter(adapter);
    }


    /**
     * An empty or missing path shows the placeholder; otherwise the stored string is parsed as a
     * URI. The null checks skip the update when refreshUI runs before onViewCreated has found the
     * image view.
     */
    private void refreshImage() {
        String path = PreferenceHelper.getString(PreferenceHelper.KEY_SELECT_FILE_OWN_ENTRY);
        if (path  == null || path.isEmpty()) {
            if ( ivMyPicture != null) {
                ivMyPicture.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_own_product3));

            }
        } else {
            if (ivMyPicture != null) {
                Uri targetUri = Uri.parse(path);
                ivMyPicture.setImageURI(targetUri);
            }
        }
    }



    /**
     * Rows come out in ascending group number, while each name goes to the slot of its matching
     * input index. For example, input {3, 0} gives rows for group 0 then group 3, but names[0] is
     * group 3's name. Sizes below 1 pick the half icon, so 0.5 gives half and 1 gives full.
     */
    private ArrayList<Map<String, String>> getFoodGroupData(int[] selectedFoodGroups, Map<Settings.FoodGroups, Float> selectedPortionSize) {
        ArrayList<Map<String, String>> data = new ArrayList<>();

        String[] foodGroupNames = getResources().getStringArray(R.array.food_groups);
        this.selectedFoodGroupNames = new String[selectedFoodGroups.length];
        for (int i = 0; i < foodGroupNames.length; i++) {
            for (int j = 0; j < selectedFoodGroups.length; j++) {
                if (i == selectedFoodGroups[j]) {
                    Settings.FoodGroups foodGroup = Settings.FoodGroups.values()[i];
                    int iconId = findFoodIcon(foodGroup, selectedPortionSize.get(foodGroup) < 1 ? "half" : "full");
                    // The icon id is stored as a string because the row maps hold only strings.
                    data.add(createDataMap(iconId + "", foodGroupNames[i]));
                    this.selectedFoodGroupNames[j] = foodGroupNames[i];
                    break;
                }
            }
        }
        return data;
    }

    /**
     * Builds a drawable name such as group4a_pyramide_full for CEREAL at full size; any group not
     * named in the chain uses group1. getIdentifier returns 0 when no drawable has that name.
     */
    private int findFoodIcon(Settings.FoodGroups foodGroup, String size) {
        String resourceName = "group" + (foodGroup == Settings.FoodGroups.BEVERAGE ? "6" : foodGroup == Settings.FoodGroups.VEGETABLE ? "5b" : foodGroup == Settings.FoodGroups.FRUIT ? "5a" : foodGroup == Settings.FoodGroups.CEREAL ? "4a" : foodGroup == Settings.FoodGroups.FISH_AND_MEAT ? "3b" : foodGroup == Settings.FoodGroups.MILK_AND_CHEESE ? "3a" : foodGroup == Settings.FoodGroups.FAT ? "2a" : "1") + "_pyramide_" + size;
        String packageName = getActivity().getPackageName();
        return getResources().getIdentifier(resourceName, "drawable", packageName);
    }



    private HashMap<String, String> createDataMap(String icon, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("icon", icon);
        map.put("name", name);
        return map;
    }

    public int[] getSelectedFoodGroupIcons() {
        // returns the icon resource ids stored in the list items, without the headers and footer
        ListAdapter foodGroupAdapter = ((HeaderViewListAdapter) lvFoodGroups.getAdapter()).getWrappedAdapter();
        int[] iconResourceIds = new int[foodGroupAdapter.getCount()];
        for (int i = 0; i < foodGroupAdapter.getCount(); i++) {
            // Takes the first value of each row's map and parses it as an integer; a value that is
            // not numeric would throw NumberFormatException.
            String iconIdText = (String) ((HashMap) foodGroupAdapter.getItem(i)).values().toArray()[0];
            iconResourceIds[i] = Integer.valueOf(iconIdText);
        }
        return iconResourceIds;
    }

    public void refreshUI() {
        refreshImage();
    }
}
