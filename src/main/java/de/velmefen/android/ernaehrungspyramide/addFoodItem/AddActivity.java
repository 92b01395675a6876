/*
 * Runs a four-page wizard that creates a user-defined food entry from the name in the shared text
 * field, an optional picture, and food groups with portion sizes, then saves it through
 * DataProvider. The page fragments are built once in onCreate and given to a pager that cannot be
 * swiped, so pages change only through onClick, navigateToPage and onBackPressed. The chosen
 * picture is not kept in a field. It is stored as a file URI under a shared preference key, which
 * the second page reads to display it and saveNewItem reads to attach it, and most exits and new
 * picture actions clear that key first. In favorite mode, typing on the first page filters
 * existing entries, and tapping a result marks that entry as favorite instead of creating a new
 * one.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.FoodDetailActivity;
import de.velmefen.android.ernaehrungspyramide.PreferenceHelper;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.adapters.SearchAdapter;
import de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage.ImageSearchActivity;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.extendedViews.NonSwipeableViewPager;
import de.velmefen.android.ernaehrungspyramide.retrofit.RestClient;
import de.velmefen.android.ernaehrungspyramide.utils.FileHelper;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import pl.aprilapps.easyphotopicker.EasyImage;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, EasyPermissions.PermissionCallbacks {

    public static final String INTENT_EXTRA_IS_FAV = AddActivity.class.getName() + ".INTENT_EXTRA_IS_FAV";
    public static final String INTENT_EXTRA_FOOD_NAME = "food_name";
    public static final int REQUEST_CODE_SEARCH_IMAGE_IN_INTERNET = 1339;
    public static final int REQUEST_CODE_GALLERY_IMAGE = 1338;
    public static final int REQUEST_CODE_TAKE_PHOTO = 1337;

    /**
     * Subfolder names passed to FileHelper: downloaded images are written to the first, and
     * compressed picked or taken pictures are copied to the second.
     */
    private static final String DOWNLOADED_FILES_FOLDER_NAME = "downloaded_files";
    private static final String IMPORTED_FROM_GALLERY_FILES_FOLDER_NAME = "imported_from_gallery";

    protected EditText etFoodName;
    private TextView tvAddFoodTitle;

    private AddFragmentWizard1 addFragmentWizard1;
    private AddFragmentWizard2 addFragmentWizard2;
    private AddFragmentWizard3 addFragmentWizard3;
    private AddFragmentWizard4 addFragmentWizard4;
    private NonSwipeableViewPager mPager;
    private WizardPageAdapter wizardPageAdapter;
    private SearchAdapter searchAdapter;
    private ListView lvSearchFood;
    private boolean addFavoriteMode;   // true when the new entry is added as a favorite
    /**
     * Initial food name, taken from the intent on first start or from the saved state after
     * recreation.
     */
    private String newFoodName;


    /**
     * Bundle keys for onSaveInstanceState, prefixed with the runtime class name.
     */
    private final String SAVED_INSTANCE_STATE_FAVORITE_MODE = getClass().getName() + "favorite mode or not";
    private final String SAVED_INSTANCE_FOOD_NAME = getClass().getName() + "food_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the bundle keeps the fragment manager from restoring earlier
        // fragments, so the pages built below are the ones in use; the activity's own values are
        // still read from savedInstanceState.
        super.onCreate(null);
        setContentView(R.layout.activity_add_food);

        // Saved state takes priority over the intent, so text typed before a rotation survives it.
        if (savedInstanceState != null) {
            newFoodName = savedInstanceState.getString(SAVED_INSTANCE_FOOD_NAME);
            addFavoriteMode = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_FAVORITE_MODE);
        } else {
            newFoodName = getIntent().getStringExtra(INTENT_EXTRA_FOOD_NAME);
            addFavoriteMode = getIntent().getBooleanExtra(INTENT_EXTRA_IS_FAV, false);
        }

        if (addFragmentWizard1 == null)
            addFragmentWizard1 = new AddFragmentWizard1();
        if (addFragmentWizard2 == null)
            addFragmentWizard2 = new AddFragmentWizard2();
        if (addFragmentWizard3 == null)
            addFragmentWizard3 = new AddFragmentWizard3();
        if (addFragmentWizard4 == null)
            addFragmentWizard4 = new AddFragmentWizard4();
        // The list order fixes the page indexes 0 to 3 that navigateToPage, onBackPressed and
        // onPageSelected depend on.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(addFragmentWizard1);
        fragments.add(addFragmentWizard2);
        fragments.add(addFragmentWizard3);
        fragments.add(addFragmentWizard4);

        searchAdapter = new SearchAdapter(AddActivity.this);

        lvSearchFood = findViewById(R.id.listViewImages);
        lvSearchFood.setVisibility(View.GONE);
        lvSearchFood.setOnItemClickListener(this);
        lvSearchFood.setAdapter(searchAdapter);

        etFoodName = findViewById(R.id.etSearchImages);

        // The prefill happens before the watcher is added, so it does not trigger
        // afterTextChanged; onResume runs the search instead.
        if (newFoodName != null && !newFoodName.isEmpty())
            etFoodName.setText(newFoodName);
        etFoodName.addTextChangedListener(this);

        wizardPageAdapter = new WizardPageAdapter(getSupportFragmentManager(), fragments);
        mPager = findViewById(R.id.view_pager);
        // A limit of 4 keeps every page's fragment alive while moving between pages, so their
        // views and the state set on them are not rebuilt.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(wizardPageAdapter);
        mPager.addOnPageChangeListener(this);

        // Favorite mode keeps the layout's default title; normal mode shows the add_food text
        // without an icon.
        if (!addFavoriteMode) {
            tvAddFoodTitle = findViewById(R.id.tv_add_food_title);
            tvAddFoodTitle.setText(R.string.add_food);
            tvAddFoodTitle.setCompoundDrawables(null, null, null, null);
        }

        findViewById(R.id.btBack).setOnClickListener(this);
        // Taken photos are copied to the public gallery folder, gallery picks are not, and only a
        // single image can be picked.
        EasyImage.configuration(this).setCopyPickedImagesToPublicGalleryAppFolder(false);
        EasyImage.configuration(this).setCopyTakenPhotosToPublicGalleryAppFolder(true);
        EasyImage.configuration(this).setAllowMultiplePickInGallery(false);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Helper.hideKeyboardOnTouchElsewhere(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full food list is reloaded on every resume, so entries changed elsewhere appear in
        // the favorite search, and the filter is then run again on the current text.
        List<FoodEntry> foodList = DataProvider.getInstance(this).onGetFoodList();
        searchAdapter.clearAll();
        searchAdapter.addAll(foodList);
        if (addFavoriteMode) {
            doSearch();  // make sure the correct UI (search results) is shown when adding a favorite
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the page fragments also arrive here, because each fragment registers this
        // activity as the listener for its buttons.
        switch (v.getId()) {
            case R.id.btBack:
                // Clearing the stored picture URI before leaving or choosing a new picture keeps
                // an old picture from being attached to the entry.
                deleteSavedFilePath();
                finish();
                break;
            case R.id.btn_select_picture_from_gallery:
                deleteSavedFilePath();
                selectPicFromGallery();
                break;
            case R.id.btn_take_picture:
                deleteSavedFilePath();
                takePhoto();
                break;
            case R.id.btn_delete_picture:
                deletePictureAndResetView();
                break;
            // This button appears on both of the first two pages. From page 0 it moves to page 1,
            // the picture page. From page 1 it moves to page 2.
            case R.id.btn_select_food_group:
                if (mPager.getCurrentItem() == 0) {
                    navigateToPage(1);
                } else {
                    navigateToPage(2);
                }
                break;
            case R.id.btn_done:
                saveAndShow();
                break;
            case R.id.btn_add:
                v.setEnabled(false); // to prevent saving more than once
                saveNewItem();
                break;
            case R.id.btnSearchImageInInternet:
                deleteSavedFilePath();
                launchImageSearchActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the second and fourth pages before switching, so the second page shows the
     * currently stored picture.
     */
    private void navigateToPage(int page) {
        if (addFragmentWizard2 != null)
            addFragmentWizard2.refreshUI();
        if (addFragmentWizard4 != null)
            addFragmentWizard4.refreshUI();
        mPager.setCurrentItem(page, true);
    }

    private void launchImageSearchActivity() {
        Intent intent = new Intent(this, ImageSearchActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SEARCH_IMAGE_IN_INTERNET);
    }

    /**
     * Builds the entry from the typed name, the stored picture URI if there is one, the favorite
     * flag, and one portion size per food group taken from the third page's map. It then inserts
     * the entry, checks the product badge (and the favorites badge in favorite mode), and finishes
     * through itemSaved with the new row id.
     */
    private void saveNewItem() {
        FoodEntry item = new FoodEntry();
        item.setUserGenerated(true);
        item.setName(etFoodName.getText().toString());
        String path = getSelectedFilePath();
        if (path != null) { // path is saved in shared preferences
            item.setImage(path);
        }
        item.setFavorite(addFavoriteMode);
        Map<Settings.FoodGroups, Float> portionSizes = addFragmentWizard3.getSelectedPortionSizes();
        item.setPortionSizeBeverages(portionSizes.get(Settings.FoodGroups.BEVERAGE));
        item.setPortionSizeFruits(portionSizes.get(Settings.FoodGroups.FRUIT));
        item.setPortionSizeVegetables(portionSizes.get(Settings.FoodGroups.VEGETABLE));
        item.setPortionSizeBread(portionSizes.get(Settings.FoodGroups.CEREAL));
        item.setPortionSizeMilkproducts(portionSizes.get(Settings.FoodGroups.MILK_AND_CHEESE));
        item.setPortionSizeMeatAndFish(portionSizes.get(Settings.FoodGroups.FISH_AND_MEAT));
        item.setPortionSizeFatAndOil(portionSizes.get(Settings.FoodGroups.FAT));
        item.setPortionSizeExtras(portionSizes.get(Settings.FoodGroups.SWEET));
        long id = DataProvider.getInstance(AddActivity.this).insertFoodEntry(item);
        BadgeManager.checkProducts(AddActivity.this);
        if (addFavoriteMode) BadgeManager.checkFavorites(AddActivity.this);
        itemSaved(id);
    }

    /**
     * Returns the URI string written by saveSelectedFilePath, or null when nothing has been stored
     * or the key was deleted.
     */
    private @Nullable String getSelectedFilePath() {
        return PreferenceHelper.getString(PreferenceHelper.KEY_SELECT_FILE_OWN_ENTRY);
    }

    /**
     * A null file clears the key. Otherwise the file is stored as a file URI string, which
     * AddFragmentWizard2 turns back into a Uri with Uri.parse.
     */
    private void saveSelectedFilePath(File file) {
        if (file == null) {
            deleteSavedFilePath();
            return;
        }
        PreferenceHelper.set(PreferenceHelper.KEY_SELECT_FILE_OWN_ENTRY, Uri.fromFile(file).toString());
    }


    /**
     * The stored path is cleared so the next wizard starts without a picture. A favorite is
     * finished without a result; a normal entry returns its id with RESULT_OK.
     */
    public void itemSaved(long id) {
        deleteSavedFilePath();
        Toast.makeText(getBaseContext(), getString(R.string.add_info_success_arg, etFoodName.getText().toString()), Toast.LENGTH_SHORT).show();
        if (addFavoriteMode) {
            finish();
        } else
            finishAndSetResultIntent(id);
    }

    protected void finishAndSetResultIntent(long addedEntryId) {
        Intent result = new Intent();
        result.putExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, addedEntryId);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Hands the third page's selected groups and portion sizes to the fourth page, then shows it
     * at index 3.
     */
    private void saveAndShow() {
        addFragmentWizard4.setSelectedFoodGroupData(addFragmentWizard3.getSelectedFoodItems(), addFragmentWizard3.getSelectedPortionSizes());
        navigateToPage(3);
    }

    private void selectPicFromGallery() {
        EasyImage.openGallery(this, 0);
    }

    @AfterPermissionGranted(REQUEST_CODE_TAKE_PHOTO)
    private void takePhoto() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyImage.openCamera(this, 0);
        } else {
            // If permission is missing, the request is made with the rationale text. After a
            // grant, EasyPermissions calls this method again through the annotation.
            EasyPermissions.requestPermissions(this, getString(R.string.camera_rationale), REQUEST_CODE_TAKE_PHOTO, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanently denied permission can no longer be requested through the system dialog, so
        // the app settings screen is offered instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the callbacks above and the
        // annotated retry.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage handles camera and gallery results; results it does not handle fall through to
        // the image search check below. Only the first file is used, because multiple picks are
        // turned off in onCreate.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(@NonNull Exception e, @NonNull EasyImage.ImageSource source, int type) {
                showError(e);
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                useImage(imageFiles.get(0));
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
            }
        });
        // The result data is read only for RESULT_OK, so a cancelled search never reaches data.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEARCH_IMAGE_IN_INTERNET) {
            String selectedImageUrl = data.getStringExtra(ImageSearchActivity.EXTRA_SELECTED_IMAGE_URL);
            useImageFromInternet(selectedImageUrl);
        }
    }

    /**
     * Scales the picture to fit within 640 by 640 pixels, saves it as JPEG at quality 85, copies
     * it into the app's gallery import folder, stores the copy's URI and moves to the picture
     * page. Any failure clears the stored URI and shows the error.
     */
    private void useImage(File imageFile) {
        try {
            File compressedImageFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(640)
                    .setQuality(85)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .compressToFile(imageFile);
            File permanentImageFile = FileHelper.copyFile(this, compressedImageFile, IMPORTED_FROM_GALLERY_FILES_FOLDER_NAME);
            saveSelectedFilePath(permanentImageFile);
            // The compressed intermediate file is no longer needed, because the stored URI points
            // to the permanent copy.
            compressedImageFile.delete();

            navigateToPage(1);
        } catch (Exception e) {
            deleteSavedFilePath();
            showError(e);
        }
    }

    private void deleteSavedFilePath() {
        PreferenceHelper.delete(PreferenceHelper.KEY_SELECT_FILE_OWN_ENTRY);
    }

    /**
     * Downloads the chosen image asynchronously with Retrofit. A network failure clears the stored
     * URI and shows the error.
     */
    private void useImageFromInternet(final String url) {
        Call<ResponseBody> call = RestClient.getApiService(this).downloadFileWithDynamicUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Runs for any HTTP response, errors included. A missing body ends in the generic
                // error dialog from useInternetImage.
                useInternetImage(response, url);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                deleteSavedFilePath();
                showError(t);
            }
        });
    }

    /**
     * Any exception while writing or processing the download, including a missing body, ends in
     * the generic dialog. The stored URI was already cleared when the search was launched.
     */
    protected void useInternetImage(Response<ResponseBody> response, String url) {
        try {
            File file = saveResponseToLocalFile(response, url);
            useImage(file);
        } catch (Exception e) {
            showSimpleDismissDialog(R.string.error_unknown);
        }
    }

    /**
     * Writes the body to a newly named .jpg in the download folder. The returned file then goes
     * through useImage like a gallery pick.
     */
    private File saveResponseToLocalFile(Response<ResponseBody> response, String url) throws IOException {
        String filename = FileHelper.generateImageFilename() + ".jpg";
        return FileHelper.writeResponseBodyToDisk(getApplicationContext(), response.body(),
                DOWNLOADED_FILES_FOLDER_NAME,
                filename);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVED_INSTANCE_STATE_FAVORITE_MODE, addFavoriteMode);

        // The current text is saved rather than newFoodName, so edits made after launch survive
        // recreation.
        String foodName = etFoodName.getText().toString();
        outState.putString(SAVED_INSTANCE_FOOD_NAME, foodName);
    }


    @Override
    public void onBackPressed() {
        // Back leaves the wizard only from page 0, clearing the picture first. On page 1 it shows
        // a hint to use the delete button instead, and on later pages it steps back one page; for
        // example, page 3 goes to page 2.
        if (mPager.getCurrentItem() == 0) {
            deleteSavedFilePath();
            super.onBackPressed();
        } else {
            if (mPager.getCurrentItem() == 1)
                Toast.makeText(getBaseContext(), getString(R.string.info_press_delete_pic), Toast.LENGTH_SHORT).show();
            else
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }


    /**
     * Clears the picture and steps one page back; the delete button sits on page 1, so this
     * returns to page 0.
     */
    private void deletePictureAndResetView() {
        try {
            deleteSavedFilePath();
            int newPosition = mPager.getCurrentItem() - 1;
            navigateToPage(newPosition);
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Used only by the favorite search list: the tapped existing entry is marked as favorite and
     * updated in place, and no new entry is created.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FoodEntry item = searchAdapter.getItem(position);
        item.setFavorite(true);
        DataProvider.getInstance(AddActivity.this).updateFoodEntry(item);
        BadgeManager.checkFavorites(AddActivity.this);
        finish();  // return immediately after the selection
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The second page's continue button is enabled only while the name is non-empty, for
        // example disabled after the last character is erased.
        addFragmentWizard2.setBtnSelectFoodGroupEnabled(editable.length() > 0);
        doSearch();
    }

    /**
     * Filtering happens only in favorite mode on the first page. The filter runs asynchronously,
     * and its callback shows the result list if anything matches; otherwise the pager stays
     * visible. For example, a text that matches no entry leaves the wizard on screen.
     */
    private void doSearch() {
        String searchString = etFoodName.getText().toString();
        if (addFavoriteMode && mPager.getCurrentItem() == 0 /*first page  */) {
            searchAdapter.getFilter().filter(searchString, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    if (searchAdapter.getCount() == 0)// no results
                        hideSearchMode();
                    else
                        showSearchMode();
                }
            });
        } else // no searching
            hideSearchMode();
    }

    private void showSearchMode() {
        lvSearchFood.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.GONE);
    }

    private void hideSearchMode() {
        lvSearchFood.setVisibility(View.INVISIBLE);
        mPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The name can be edited only on pages 0 and 1; from page 2 onward it is fixed for the
        // food group steps.
        etFoodName.setEnabled(position < 2);
        // the edit text can only take the focus while it is enabled
        etFoodName.setFocusable(etFoodName.isEnabled());
        etFoodName.setFocusableInTouchMode(etFoodName.isEnabled());
    }

    /**
     * Serves the fixed fragment list in order. Returning null from saveState means the adapter
     * keeps no page state across recreation.
     */
    private class WizardPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;

        public WizardPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Parcelable saveState() {
            return null;  // the page state is not saved
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // the page state is not restored
        }
    }
}
