/*
 * Lets the user pick a portion of none, half or full for each of eight food groups by tapping one
 * of the images in each group's row, and enables the done button once any group has more than
 * zero. Taps go through onClick, which records the size in selectedPortionSize and repaints that
 * row with setCheckedToggle. onAttach must run before onViewCreated, since it fills the map with
 * zeros and supplies the activity that receives done clicks. Afterwards the activity reads the
 * choices back through getSelectedFoodItems and getSelectedPortionSizes.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFragmentWizard3 extends BaseFragment implements View.OnClickListener {
    /**
     * Toggle values match the 1-based tags given to the images in each row: the first image is 1
     * (none), the second 2 (half), the third 3 (full); onClick turns them into portion sizes 0,
     * 0.5 and 1.
     */
    private static final int CHECKED_FULL = 3;
    private static final int CHECKED_HALF = 2;
    private static final int CHECKED_NONE = 1;
    private Button btnDone;

    private LinearLayout rlBeverages;
    private LinearLayout rlFruits;
    private LinearLayout rlVegetables;
    private LinearLayout rlMilk;
    private LinearLayout rlBread;
    private LinearLayout rlMeat;
    private LinearLayout rlFat;
    private LinearLayout rlExtras;
    private AddActivity mAddActivity;
    /**
     * Maps each toggle image's view id to its food group and is filled by setCheckedToggle during
     * initialization. Ids must be unique across all rows, because a repeated id keeps only the
     * last group put for it.
     */
    private SparseArray<Settings.FoodGroups> ivGroupMap = new SparseArray<>();
    /**
     * Portion size per group, always 0, 0.5 or 1. It is read by checkNextButtonEnabled and
     * getSelectedFoodItems, and the activity reads it through getSelectedPortionSizes.
     */
    private Map<Settings.FoodGroups, Float> selectedPortionSize = new HashMap<>();
    private PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(200, 155, 155, 155), PorterDuff.Mode.MULTIPLY);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AddActivity, otherwise this cast throws; it also handles clicks on
        // the done button.
        mAddActivity = (AddActivity) context;

        // initialize size of food portion sizes in case no values were chosen
        selectedPortionSize.put(Settings.FoodGroups.BEVERAGE, 0f);
        selectedPortionSize.put(Settings.FoodGroups.FRUIT, 0f);
        selectedPortionSize.put(Settings.FoodGroups.VEGETABLE, 0f);
        selectedPortionSize.put(Settings.FoodGroups.CEREAL, 0f);
        selectedPortionSize.put(Settings.FoodGroups.MILK_AND_CHEESE, 0f);
        selectedPortionSize.put(Settings.FoodGroups.FISH_AND_MEAT, 0f);
        selectedPortionSize.put(Settings.FoodGroups.FAT, 0f);
        selectedPortionSize.put(Settings.FoodGroups.SWEET, 0f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_wizard_3, container, false);
    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        btnDone = view.findViewById(R.id.btn_done);
        // The activity, not this fragment, handles the done button.
        btnDone.setOnClickListener(mAddActivity);

        rlBeverages = view.findViewById(R.id.rl_beverages);
        rlFruits = view.findViewById(R.id.rl_fruit);
        rlVegetables = view.findViewById(R.id.rl_vegetables);
        rlMilk = view.findViewById(R.id.rl_milk);
        rlBread = view.findViewById(R.id.rl_bread);
        rlMeat = view.findViewById(R.id.rl_meat);
        rlFat = view.findViewById(R.id.rl_fat);
        rlExtras = view.findViewById(R.id.rl_extras);

        // With initialize true, each call tags each image in the row, registers it in ivGroupMap,
        // listens to it, and highlights the first image, which means none.
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.BEVERAGE, rlBeverages, true);
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.FRUIT, rlFruits, true);
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.VEGETABLE, rlVegetables, true);
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.MILK_AND_CHEESE, rlMilk, true);
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.CEREAL, rlBread, true);
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.FISH_AND_MEAT, rlMeat, true);
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.FAT, rlFat, true);
        setCheckedToggle(CHECKED_NONE, Settings.FoodGroups.SWEET, rlExtras, true);

    }

    /**
     * Highlights the image whose position matches selectedValueChecked and clears the others. It
     * expects child 1 of the row to be a LinearLayout that holds only ImageViews. On the first
     * call it tags the images 1, 2, 3 in order; later calls count the same way, so the count
     * equals the tag. For example, selectedValueChecked 2 lights the second image.
     */
    private void setCheckedToggle(int selectedValueChecked, Settings.FoodGroups foodGroup, LinearLayout foodGroupLL, boolean initialize) {
        LinearLayout toggleLayout = (LinearLayout) foodGroupLL.getChildAt(1);
        int value = 0;
        for (int i = 0; i < toggleLayout.getChildCount(); i++) {
            ImageView iv = (ImageView) toggleLayout.getChildAt(i);
            if (initialize) {
                iv.setOnClickListener(this);
                iv.setTag(++value);
                ivGroupMap.put(iv.getId(), foodGroup);
            } else {
                value++;
            }

            if (value == selectedValueChecked) {
                iv.setBackgroundColor(getResources().getColor(R.color.checked_group_background));
            } else {
                iv.setBackgroundColor(getResources().getColor(R.color.unchecked_group_background));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first show all sizes are 0, so this disables the button until a half or full portion
        // is picked.
        checkNextButtonEnabled();
    }

    private void checkNextButtonEnabled() {
        // activate next button only if selectedPortionSize is selected, else disable next button
        for (Map.Entry<Settings.FoodGroups, Float> portionSize :selectedPortionSize.entrySet()) {
            if (portionSize.getValue() > 0) {
                btnDone.setEnabled(true);
                return;
            }
        }
        btnDone.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views not registered in ivGroupMap are ignored.
        Settings.FoodGroups foodGroup = ivGroupMap.get(v.getId());
        if (foodGroup == null) {
            return;
        }

        int selectedValue = (int) v.getTag();
        // Tag 1 (none), and any tag other than 2 or 3, leaves the size at 0; for example, tag 2
        // gives 0.5.
        float size = 0;
        switch (selectedValue) {
            case CHECKED_FULL:
                size = 1;
                break;
            case CHECKED_HALF:
                size = 0.5f;
                break;
        }
        selectedPortionSize.put(foodGroup, size);

        // Repaints only the clicked group's row; the layout chosen here must match the one
        // registered for that group in onViewCreated.
        switch (foodGroup) {
            case FRUIT:
                setCheckedToggle(selectedValue, foodGroup, rlFruits, false);
                break;
            case BEVERAGE:
                setCheckedToggle(selectedValue, foodGroup, rlBeverages, false);
                break;
            case VEGETABLE:
                setCheckedToggle(selectedValue, foodGroup, rlVegetables, false);
                break;
            case SWEET:
                setCheckedToggle(selectedValue, foodGroup, rlExtras, false);
                break;
            case CEREAL:
                setCheckedToggle(selectedValue, foodGroup, rlBread, false);
                break;
            case FISH_AND_MEAT:
                setCheckedToggle(selectedValue, foodGroup, rlMeat, false);
                break;
            case FAT:
                setCheckedToggle(selectedValue, foodGroup, rlFat, false);
                break;
            case MILK_AND_CHEESE:
                setCheckedToggle(selectedValue, foodGroup, rlMilk, false);
                break;
        }
        checkNextButtonEnabled();
    }

    /**
     * Returns a number from 0 to 7 for each group with a size above 0. The order follows HashMap
     * iteration, not the numbers, so choosing cereal and beverage can give {3, 0}.
     * AddFragmentWizard4 reads these numbers as positions in the food_groups array and as
     * Settings.FoodGroups ordinals, so they must stay consistent with both.
     */
    public int[] getSelectedFoodItems() {
        List<Integer> selectedFoodGroups = new ArrayList<>();
        for (Map.Entry<Settings.FoodGroups, Float> entry : selectedPortionSize.entrySet()) {
            if (entry.getValue() > 0) {
                switch (entry.getKey()) {
                    case BEVERAGE:
                        selectedFoodGroups.add(0);
                        break;
                    case CEREAL:
                        selectedFoodGroups.add(3);
                        break;
                    case FAT:
                        selectedFoodGroups.add(6);
                        break;
                    case FISH_AND_MEAT:
                        selectedFoodGroups.add(5);
                        break;
                    case FRUIT:
                        selectedFoodGroups.add(1);
                        break;
                    case MILK_AND_CHEESE:
                        selectedFoodGroups.add(4);
                        break;
                    case SWEET:
                        selectedFoodGroups.add(7);
                        break;
                    case VEGETABLE:
                        selectedFoodGroups.add(2);
                        break;
                }
            }
        }

        int[] selectedFoodGroupsArr = new int[selectedFoodGroups.size()];
        for (int i = 0; i < selectedFoodGroupsArr.length; i++) {
            selectedFoodGroupsArr[i] = selectedFoodGroups.get(i);
        }
        return selectedFoodGroupsArr;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter this fragment's state.
     */
    public Map<Settings.FoodGroups, Float> getSelectedPortionSizes() {
        return selectedPortionSize;
    }
}
