/*
 * Dialog that pages through serving-size pictures for one food group, with a title naming the
 * group, a close button and a row of dots marking the current page. The group arrives as a
 * drawable resource id in the arguments and is read in onCreate. onViewCreated loads the picture
 * list and sets up the pager. onActivityCreated runs after that and builds the dots from the same
 * list. The fragment listens to its own pager, onPageSelected recolours the dots, and onResume
 * stretches the window to full width.
 */
package de.velmefen.android.ernaehrungspyramide.servingsize;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class ServingSizeDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener {
    private LinearLayout pageIndicatorContainer;
    /**
     * Set in onViewCreated; configurePageIndicator reads its size, so it must run after that.
     */
    private List<Integer> images;
    /**
     * Drawable resource id of the group; stays 0 when no arguments were set.
     */
    private int group;
    /**
     * Holds one dot per picture in page order, so a pager position indexes it directly. Empty
     * while the dots are hidden.
     */
    private ArrayList<ImageView> ivList = new ArrayList<>();

    public static ServingSizeDialogFragment newInstance(int group) {
        ServingSizeDialogFragment dialogFragment = new ServingSizeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("group", group);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_serving_size_display_dialog, container, false);
        // requestFeature must come before the window content is set, and DialogFragment sets it
        // after onCreateView returns, so the title bar is removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        content.setBackgroundColor(Color.TRANSPARENT);
        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Autofill our arguments
        if (getArguments() != null) {
            group = getArguments().getInt("group");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        configurePageIndicator();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        images = Helper.getImages(group);
        ViewPager vp = view.findViewById(R.id.viewPager);
        vp.setOnPageChangeListener(this);
        vp.setAdapter(new ServingSizePagerAdapter(getChildFragmentManager(), images));

        TextView textView = view.findViewById(R.id.tvName);
        // getGroupName fills the format string's placeholder with a German label, or "?" for an
        // unknown id.
        textView.setText(String.format(getString(R.string.eine_portion_etwas_ist), getGroupName(group)));
        ImageButton close = view.findViewById(R.id.imageButtonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    private void configurePageIndicator() {
        pageIndicatorContainer = getView().findViewById(R.id.pageIndicator);

        // With 2 or fewer pictures the dots are hidden and none are built. For example, 3 pictures
        // give 3 dots, with the first one yellow.
        if (images.size() <= 2) {
            pageIndicatorContainer.setVisibility(View.GONE);
        } else {
            // Clears any leftover dots so a second call does not add duplicates to the container
            // or to ivList.
            pageIndicatorContainer.removeAllViews();
            ivList.clear();

            // All dots share one LayoutParams object, so each gets the same margin on all four
            // sides.
            int marginPx = getResources().getDimensionPixelSize(R.dimen.page_indicator_item_margin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginPx, marginPx, marginPx, marginPx);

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

    private void closeDialog() {
        dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Applied again on each resume, so the window spans the screen width and wraps its content
        // height every time it comes back.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot to gray, then marks the selected one. For example, moving to position 2
        // of 4 leaves dots 0, 1 and 3 gray and dot 2 yellow.
        for (ImageView v : ivList) {
            v.setImageDrawable(getResources().getDrawable(R.drawable.circle_gray));
        }
        ivList.get(position).setImageDrawable(getResources().getDrawable(R.drawable.circle_yellow));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps a group drawable id to its German display name. Any id not listed, including 0, gives
     * "?".
     */
    private String getGroupName(int group) {
        String groupName;
        switch (group) {
            case R.drawable.group1_pyramide_full:
                groupName = "Extras";
                break;
            case R.drawable.groupmisc_full:
                groupName = "Zusammengesetzte Lebensmittel";
                break;
            case R.drawable.group2a_pyramide_full:
                groupName = "Fette und Öle";
                break;
            case R.drawable.group3a_pyramide_full:
                groupName = "Milch und Milchprodukte";
                break;
            case R.drawable.group3b_pyramide_full:
                groupName = "Fisch, Fleisch, Wurst & Eier";
                break;
            case R.drawable.group4a_pyramide_full:
                groupName = "Brot, Getreide und Beilagen";
                break;
            case R.drawable.group5a_pyramide_full:
                groupName = "Obst";
                break;
            case R.drawable.group5b_pyramide_full:
                groupName = "Gemüse und Salat";
                break;
            case R.drawable.group6_pyramide_full:
                groupName = "Getränke";
                break;
            default:
                groupName = "?";
                break;
        }
        return groupName;
    }
}
