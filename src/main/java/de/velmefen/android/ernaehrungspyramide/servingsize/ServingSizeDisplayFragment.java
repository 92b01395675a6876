/*
 * Page that shows serving-size pictures for one food, with the food name and three text lines
 * chosen by food group. Builder puts a group drawable id and a name into the arguments.
 * onViewCreated uses that id to load the picture list for the pager, and also to pick three string
 * resources through getLine1, getLine2 and getLineRight. onActivityCreated then builds one dot per
 * picture. The fragment listens to its own pager and recolours the dots in onPageSelected.
 */
package de.velmefen.android.ernaehrungspyramide.servingsize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class ServingSizeDisplayFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private LinearLayout pageIndicatorContainer;
    /**
     * Filled in onViewCreated; configurePageIndicator, which is called later from
     * onActivityCreated, depends on it.
     */
    private List<Integer> images;
    /**
     * Dots in page order, so pager position n maps to element n. Stays empty when the indicator is
     * hidden.
     */
    private ArrayList<ImageView> ivList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_serving_size_display_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the arguments set by Builder; without them getArguments() is null and this line
        // throws.
        images = Helper.getImages(getArguments().getInt(Builder.FOOD_ICON));
        String foodName = getArguments().getString(Builder.FOOD_NAME);

        ViewPager vp = view.findViewById(R.id.viewPager);
        vp.setOnPageChangeListener(this);
        // Pages come from the child fragment manager, so the page fragments are tied to this
        // fragment's lifecycle.
        vp.setAdapter(new ServingSizePagerAdapter(getChildFragmentManager(), images));

        TextView textView = view.findViewById(R.id.tvName);
        textView.setText(foodName);

        TextView line1TextView = view.findViewById(R.id.line1);
        TextView line2TextView = view.findViewById(R.id.line2);
        TextView lineRightTextView = view.findViewById(R.id.line_right);

        // The same icon id keys all three lookups. For example, group5a_pyramide_full yields
        // serving_a_day_fruits, serving_line_two_fruits and serving_line_right_fruits.
        String line1 = getString(getLine1(getArguments().getInt(Builder.FOOD_ICON)));
        String line2 = getString(getLine2(getArguments().getInt(Builder.FOOD_ICON)));
        String lineRight = getString(getLineRight(getArguments().getInt(Builder.FOOD_ICON)));

        line1TextView.setText(line1);
        line2TextView.setText(line2);
        lineRightTextView.setText(lineRight);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated follows onViewCreated, so images is already set and getView() is
        // non-null here.
        configurePageIndicator();
    }

    private void configurePageIndicator() {
        pageIndicatorContainer = getView().findViewById(R.id.pageIndicator);

        // Two or fewer pictures hide the dots and build none. Otherwise any old dots are removed
        // first, so a repeat call does not double them.
        if (images.size() <= 2) {
            pageIndicatorContainer.setVisibility(View.GONE);
        } else {
            pageIndicatorContainer.removeAllViews();
            ivList.clear();

            int marginPx = getResources().getDimensionPixelSize(R.dimen.page_indicator_item_margin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginPx, marginPx, marginPx, marginPx);

            // The first dot starts yellow to match the pager's initial page 0; the others start
            // gray.
            for (int i = 0; i < images.size(); i++) {
                ImageView item = new ImageView(getActivity());
                if (i == 0) {
                    item.setImageDrawable(getResources().getDrawable(R.drawable.circle_yellow));
                } else {
                    item.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray));
                }
                item.setLayoutParams(params);
                pageIndicatorContainer.addView(item);
                ivList.add(item);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Sets every dot to gray, then colours the selected one. For example, position 1 of 3
        // gives gray, yellow, gray.
        for (ImageView v : ivList) {
            v.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray));
        }
        ivList.get(position).setImageDrawable(getResources().getDrawable(R.drawable.circle_yellow));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Collects the icon id and the name and packs them into the arguments bundle under FOOD_ICON
     * and FOOD_NAME, the keys onViewCreated reads.
     */
    public static class Builder {
        public static final String FOOD_ICON = "FOOD_ICON";
        public static final String FOOD_NAME = "FOOD_NAME";

        /**
         * Stays 0 if setFoodIcon is never called. 0 is no valid resource id, so each line lookup
         * falls through to app_name.
         */
        private int foodIconResource;
        private String name;

        public Builder setFoodIcon(int foodIconResource) {
            this.foodIconResource = foodIconResource;
            return this;
        }

        public Builder setFoodName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Each call makes a new fragment with a fresh bundle, so one builder can produce several
         * independent fragments.
         */
        public ServingSizeDisplayFragment build() {
            ServingSizeDisplayFragment fragment = new ServingSizeDisplayFragment();
            Bundle args = new Bundle();
            args.putInt(FOOD_ICON, foodIconResource);
            args.putString(FOOD_NAME, name);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Picks the first text line for a group drawable id; unknown ids return app_name.
     */
    private static int getLine1(int group) {
        switch (group) {
            case R.drawable.group1_pyramide_full:
                return R.string.serving_a_day_additionals;
            case R.drawable.groupmisc_full:
                return R.string.serving_a_day_combined;
            case R.drawable.group2a_pyramide_full:
                return R.string.serving_a_day_fat;
            case R.drawable.group3a_pyramide_full:
                return R.string.serving_a_day_vegetables;
            case R.drawable.group3b_pyramide_full:
                return R.string.serving_a_day_meat;
            case R.drawable.group4a_pyramide_full:
                return R.string.serving_a_day_bread;
            case R.drawable.group5a_pyramide_full:
                return R.string.serving_a_day_fruits;
            case R.drawable.group5b_pyramide_full:
                return R.string.serving_a_day_vegetables;
            case R.drawable.group6_pyramide_full:
                return R.string.serving_a_day_beverages;
            default:
                return R.string.app_name;
        }
    }

    /**
     * Second text line per group, with the same keys and app_name fallback as getLine1.
     */
    private static int getLine2(int group) {
        switch (group) {
            case R.drawable.group1_pyramide_full:
                return R.string.serving_line_two_additionals;
            case R.drawable.groupmisc_full:
                return R.string.serving_line_two_combined;
            case R.drawable.group2a_pyramide_full:
                return R.string.serving_line_two_fat;
            case R.drawable.group3a_pyramide_full:
                return R.string.serving_line_two_milk;
            case R.drawable.group3b_pyramide_full:
                return R.string.serving_line_two_meat;
            case R.drawable.group4a_pyramide_full:
                return R.string.serving_line_two_bread;
            case R.drawable.group5a_pyramide_full:
                return R.string.serving_line_two_fruits;
            case R.drawable.group5b_pyramide_full:
                return R.string.serving_line_two_vegetables;
            case R.drawable.group6_pyramide_full:
                return R.string.serving_line_two_beverages;
            default:
                return R.string.app_name;
        }
    }

    /**
     * Right-hand text line per group, with the same keys and fallback.
     */
    private static int getLineRight(int group) {
        switch (group) {
            case R.drawable.group1_pyramide_full:
                return R.string.serving_line_right_additionals;
            case R.drawable.groupmisc_full:
                return R.string.serving_line_right_combined;
            case R.drawable.group2a_pyramide_full:
                return R.string.serving_line_right_fat;
            case R.drawable.group3a_pyramide_full:
                return R.string.serving_line_right_milk;
            case R.drawable.group3b_pyramide_full:
                return R.string.serving_line_right_meat;
            case R.drawable.group4a_pyramide_full:
                return R.string.serving_line_right_bread;
            case R.drawable.group5a_pyramide_full:
                return R.string.serving_line_right_fruits;
            case R.drawable.group5b_pyramide_full:
                return R.string.serving_line_right_vegetables;
            case R.drawable.group6_pyramide_full:
                return R.string.serving_line_right_beverages;
            default:
                return R.string.app_name;
        }
    }


}
