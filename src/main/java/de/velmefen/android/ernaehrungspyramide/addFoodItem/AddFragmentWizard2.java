/*
 * Second wizard page: it shows the picture whose URI AddActivity stores under a shared preference
 * key, or a placeholder when there is none, along with delete and continue buttons wired to the
 * activity's click handler. Whether the continue button is enabled is kept in a nullable Boolean,
 * so a value set by the activity before this page's view exists is still applied on the next
 * resume.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import de.velmefen.android.ernaehrungspyramide.PreferenceHelper;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.fragments.BaseFragment;

public class AddFragmentWizard2 extends BaseFragment {


    /**
     * A static count of constructed instances for the whole process, printed each time the
     * constructor runs.
     */
    private static int instanceCount;
    private ImageView ivMyPicture;
    private Button btnDeletePicture;
    private Button btnSelectFoodGroup;
    private AddActivity mAddActivity;
    /**
     * Null means the activity has not set the value yet, so onResume falls back to checking the
     * name field directly.
     */
    private Boolean selectFoodGroupEnabled = null;

    public AddFragmentWizard2() {
        System.out.println("AddFragmentWizard2 instanceCount = " + instanceCount);
        instanceCount++;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAddActivity = (AddActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_wizard_2, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ivMyPicture = view.findViewById(R.id.iv_my_picture);
        btnDeletePicture = view.findViewById(R.id.btn_delete_picture);
        btnSelectFoodGroup = view.findViewById(R.id.btn_select_food_group);

        // A delete click returns the wizard to page 0, and a continue click moves it to page 2,
        // both through AddActivity.onClick.
        btnDeletePicture.setOnClickListener(mAddActivity);

        btnSelectFoodGroup.setOnClickListener(mAddActivity);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The picture is reloaded on every resume because another page may have stored or cleared
        // it in the meantime.
        refreshImage();

        // For example, if the page is first shown with a prefilled name and no text edits have
        // happened yet, the button is enabled because the field's length is above zero.
        if (selectFoodGroupEnabled == null) {
            btnSelectFoodGroup.setEnabled(mAddActivity.etFoodName.getText().length() > 0);
        } else {
            btnSelectFoodGroup.setEnabled(selectFoodGroupEnabled);
        }
    }

    /**
     * A null or empty stored value shows the placeholder. Otherwise the value is parsed as the
     * file URI written by AddActivity. The view checks are needed because AddActivity calls
     * refreshUI whenever it changes pages, which may be before this view has been created.
     */
    private void refreshImage() {
        String selectedFilePath = PreferenceHelper
                .getString(PreferenceHelper.KEY_SELECT_FILE_OWN_ENTRY);
        if (selectedFilePath == null || selectedFilePath.isEmpty()) {
            if (ivMyPicture != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.placeholder_own_product3);
                ivMyPicture.setImageDrawable(drawable);
            }
            return;
        }
        if (ivMyPicture != null) {
            Uri selectedFileUri=Uri.parse(selectedFilePath);
            ivMyPicture.setImageURI(selectedFileUri);
        }
    }



    /**
     * Remembers the value for later resumes and applies it immediately only when the button
     * already exists.
     */
    public void setBtnSelectFoodGroupEnabled(boolean enabled) {
        selectFoodGroupEnabled = enabled;
        if (btnSelectFoodGroup != null)
            btnSelectFoodGroup.setEnabled(enabled);
    }

    public void refreshUI() {
        refreshImage();
    }

}
