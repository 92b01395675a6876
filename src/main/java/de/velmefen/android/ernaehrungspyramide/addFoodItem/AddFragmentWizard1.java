/*
 * Binds the first wizard page's gallery, camera, image search and continue buttons to
 * AddActivity's click handler. On every resume it sets whether the two picture buttons are enabled
 * from the stateLoading flag.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.fragments.BaseFragment;

public class AddFragmentWizard1 extends BaseFragment {

    private Button btnSelectPicture;
    private Button btnTakePicture;
    private boolean stateLoading = false;
    private AddActivity mAddActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be AddActivity; any other activity makes this cast throw a
        // ClassCastException.
        mAddActivity = (AddActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_wizard_1, container, false);
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Nothing sets stateLoading, so both buttons end up enabled on every
        // resume.
        if (stateLoading) {
            btnSelectPicture.setEnabled(false);
            btnTakePicture.setEnabled(false);
        } else {
            btnSelectPicture.setEnabled(true);
            btnTakePicture.setEnabled(true);
        }
    }

    /**
     * Runs in onCreateView, after onAttach has set mAddActivity, so every listener set here
     * receives a non-null activity.
     */
    private void bindViews(View rootView) {
        btnSelectPicture = rootView.findViewById(R.id.btn_select_picture_from_gallery);
        btnSelectPicture.setOnClickListener(mAddActivity);

        btnTakePicture = rootView.findViewById(R.id.btn_take_picture);
        btnTakePicture.setOnClickListener(mAddActivity);

        View btnSelectGroup = rootView.findViewById(R.id.btn_select_food_group);
        btnSelectGroup.setOnClickListener(mAddActivity);

        // The image search button is not kept in a field because its enabled state is never
        // changed.
        rootView.findViewById(R.id.btnSearchImageInInternet).setOnClickListener(mAddActivity);
    }



}
