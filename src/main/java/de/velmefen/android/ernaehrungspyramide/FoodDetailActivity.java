/*
 * Shows one food entry loaded by id and lets the user record eating it. onCreate takes the id from
 * saved state or the launching intent. Each onResume runs paintFood, which loads the entry and its
 * week, month and total counts through DataProvider, binds them to the views and rebuilds the
 * pyramid group icons. The slider sets portionCount in half steps and the time list sets
 * currentCheckInTime. A check-in writes the history row, checks badges, then either asks which tab
 * to show or uses the stored choice, returns that tab as the result and finishes. Click handlers
 * that touch currentFoodEntry rely on paintFood having set it first.
 */
package de.velmefen.android.ernaehrungspyramide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddActivity;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.LoadFoodDetailsResult;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.servingsize.ServingSizeDialogFragment;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * Handles both its own button clicks and the portion slider, so one onClick dispatches on the view
 * id.
 */
public class FoodDetailActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Intent extra key for the id of the food to show; a missing extra yields -1 in onCreate.
     */
    public static final String INTENT_EXTRA_FOOD_ID = FoodDetailActivity.class.getName() + ".INTENT_EXTRA_FOOD_ID";
    /**
     * Bundle saved instance keys
     */
    private final String SIS_FOOD_ID = getClass().getName() + "sis_food_id";
    /**
     * Saved-state keys are prefixed with the runtime class name, so keys from different activities
     * cannot collide.
     */
    private final String SIS_PORTION_COUNT = getClass().getName() + "sis_portion_count";
    private final String SIS_CHECK_IN_TIME = getClass().getName() + "sis_check_in_time";
    /**
     * Log tag passed to Rlog when the serving-size dialog fails to open.
     */
    private String TAG = Global.LOG_PREFIX + getClass().getSimpleName();
    /**
     * UI references
     */
    private ImageView ivBtnDelete;
    private ImageView ivBtnFavorite;
    private ImageView ivFoodImage;
    private ImageView ivFoodIcon;
    private ImageView ivFoodImageSize;
    private TextView tvTitle;
    private TextView tvLastWeek;
    private TextView tvLastMonth;
    private TextView tvTotal;
    private ImageButton btCheckInTime2;
    private Button btnCheckInPortions;
    private TextView tvPortionSize;
    private Button btCheckInTime;
    private SeekBar sbPortionSlider;
    private LinearLayout llGroupIconsContainer;
    /**
     * Number of portions to check in. The slider maps progress p to p * 0.5, so the starting value
     * of 1 matches two slider steps.
     */
    private float portionCount = 1;
    /**
     * Index into the checkin_times array; -1 means no slot has been chosen, and paintFood then
     * takes the default from Helper.
     */
    private int currentCheckInTime = -1;
    /**
     * Entry currently on screen; it is replaced on every paintFood run and stays null if loading
     * reports an error.
     */
    private FoodEntry currentFoodEntry;
    private Long foodId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_detail);
        ivBtnDelete = findViewById(R.id.iv_btn_delete);
        ivBtnDelete.setOnClickListener(this);
        ivBtnFavorite = findViewById(R.id.iv_btn_favorite);
        ivBtnFavorite.setOnClickListener(this);
        ivFoodIcon = findViewById(R.id.iv_food_icon);
        ivFoodImage = findViewById(R.id.iv_food_image);
        ivFoodImageSize = findViewById(R.id.iv_food_image_size);
        tvTitle = findViewById(R.id.tv_title);
        tvLastWeek = findViewById(R.id.tv_last_week_count);
        tvLastMonth = findViewById(R.id.tv_last_month_count);
        tvTotal = findViewById(R.id.tv_total_count);
        btnCheckInPortions = findViewById(R.id.btn_check_in_portions);
        btnCheckInPortions.setOnClickListener(this);
        View b = findViewById(R.id.btn_check_in_portions2);
        b.setOnClickListener(this);
        tvPortionSize = findViewById(R.id.tv_portion_size);
        b = findViewById(R.id.btBack);
        b.setOnClickListener(this);
        btCheckInTime = findViewById(R.id.button_checkin_time);
        btCheckInTime2 = findViewById(R.id.button_checkin_time2);
        sbPortionSlider = findViewById(R.id.sb_portions);
        sbPortionSlider.setOnSeekBarChangeListener(this);

        // Saved state wins over the intent, so the chosen slot and portions survive a
        // configuration change. A missing portion key there reads as 0.
        if (savedInstanceState != null) {
            foodId = savedInstanceState.getLong(SIS_FOOD_ID, -1);
            currentCheckInTime = savedInstanceState.getInt(SIS_CHECK_IN_TIME, -1);
            portionCount = savedInstanceState.getFloat(SIS_PORTION_COUNT);
        } else {
            Intent i = getIntent();
            foodId = i.getLongExtra(INTENT_EXTRA_FOOD_ID, -1);
        }

        TextView debugInfo = findViewById(R.id.textView_debug);
        // The debug text view is only kept visible when Global.DEBUG is set; layouts without it
        // are tolerated by the null check.
        if (debugInfo != null && !Global.DEBUG) {
            debugInfo.setVisibility(View.GONE);
        }
        // Container filled with one icon per half or full portion by paintGroup.
        llGroupIconsContainer = ((LinearLayout) findViewById(R.id.group_icons_container));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume rather than once in onCreate, so counts and favorite state
        // reflect changes made while the activity was in the background.
        paintFood();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(SIS_PORTION_COUNT, portionCount);
        // foodId is unboxed here, so it must have been set in onCreate before state is saved.
        outState.putLong(SIS_FOOD_ID, foodId);
        outState.putInt(SIS_CHECK_IN_TIME, currentCheckInTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Lets Helper dismiss the soft keyboard when the touch lands outside an input, then
        // dispatches the event normally.
        Helper.hideKeyboardOnTouchElsewhere(event, this);
        return super.dispatchTouchEvent(event);
    }

    /**
     * called as soon as the food entry has been deleted
     *
     * @param error true if an error occured
     */
    public void onFoodRemoved(boolean error) {
        // Nothing happens on error; on success the deleted name is shown in a toast, which needs
        // currentFoodEntry still set, and the activity closes.
        if (!error) {
            Toast.makeText(getBaseContext(), getString(R.string.detail_info_deleted_arg, currentFoodEntry.getName()), Toast.LENGTH_SHORT).show();
            exit();
        }
    }

    /**
     * called as soon as the food has been added to the history
     *
     * @param error true if an error occured
     */
    public void onFoodAdded(boolean error) {
        if (!error) {
            //we have to decide which screen to go
            boolean showDialog = PreferenceHelper.get(PreferenceHelper.ASK_ADD_ITEM_NEXT_ACTION, true);
            if (!showDialog) {
                //direct screen
                launchNextScreen();
            } else {
                //ask the user what to do next
                showConfirmDialogWithCheckBox(R.string.add_more_items, null, R.string.introduce_more, R.string.show_pyramide, new CallbackConfirmDialogCheckbox() {
                    @Override
                    public void onPositiveButtonClicked(boolean checked) {
                        // Checking the box stores this choice. Later check-ins then skip the
                        // dialog and always open the history tab.
                        if (checked) {
                            PreferenceHelper.set(PreferenceHelper.ASK_ADD_ITEM_NEXT_ACTION, false);
                            PreferenceHelper.set(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW, MainActivity.TAB_HISTORY);
                        }
                        launchNextScreen(MainActivity.TAB_HISTORY);
                    }

                    @Override
                    public void onNegativeButtonClicked(boolean checked) {
                        // Same as the positive case, but remembers the pyramid tab.
                        if (checked) {
                            PreferenceHelper.set(PreferenceHelper.ASK_ADD_ITEM_NEXT_ACTION, false);
                            PreferenceHelper.set(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW, MainActivity.TAB_PYRAMID);
                        }
                        launchNextScreen(MainActivity.TAB_PYRAMID);
                    }
                });
            }
        }
        // Re-enables the check-in button that addFoodToHistory disabled; this runs whatever the
        // error flag is.
        btnCheckInPortions.setEnabled(true);
    }

    /**
     * Load the food from the database and paint it on the screen
     */
    private void paintFood() {
        // The load is synchronous, so paintFood blocks until the entry and its counts are read.
        LoadFoodDetailsResult loadFoodDetailsResult = DataProvider.getInstance(this).onLoadFoodDetails(foodId);
        if (!loadFoodDetailsResult.isError()) {
            //get the stored values
            currentFoodEntry = loadFoodDetailsResult.getFoodEntry();
            // An error-free load with no entry shows an error dialog and closes the activity once
            // it is dismissed.
            if (currentFoodEntry == null) {
                showSimpleDismissDialog(getString(R.string.FehlerBeimLadenDesProdukts), getString(R.string.error), new CallbackSimpleDismissDialog() {
                    @Override
                    public void onDialogDismissed() {
                        exit();
                    }
                });
            } else {
                bindDataToUi(loadFoodDetailsResult.getLastWeekCount(), loadFoodDetailsResult.getLastMonthCount(), loadFoodDetailsResult.getTotalCount());
                //check if the group is the undefined one and if so suggest adding an own product
                if (currentFoodEntry.guessGroup() == R.drawable.groupmisc_full) {
                    showAddYourOwnDialog();
                }
            }
        }
        //if we have a checkintime save in the saved stance state
        if (currentCheckInTime != -1) {
            setCurrentCheckinTime(currentCheckInTime);
        } else {
            setCurrentCheckinTime(Helper.getCurrentCheckinTimeSpinnerPosition());
        }
    }

    private void exit() {
        finish();
    }

    private void showAddYourOwnDialog() {

        // Only shown for built-in foods and only while the user has not opted out through the
        // dialog checkbox.
        if (!currentFoodEntry.getUserGenerated() && PreferenceHelper.get(PreferenceHelper.ASK_OWN_PRODUCT, true)) {
            //inflate the custom layout
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_own_food, null);
            ((TextView) dialogView.findViewById(R.id.tv)).setText(R.string.add_own_product_message);
            final CheckBox checkBox = ((CheckBox) dialogView.findViewById(R.id.checkBox));
            final ImageView productImage = dialogView.findViewById(R.id.iv);
            if (currentFoodEntry.getUserGenerated()) {
                Picasso.with(this).load(currentFoodEntry.getImageOrPlaceholder()).fit().centerInside().into(productImage);
            } else {
                int id = Helper.getDrawableId(getBaseContext(), currentFoodEntry.getImage());
                Picasso.with(this).load(id).fit().centerInside().into(productImage);
            }
            //building the dialog
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .customView(dialogView, false)
                    .positiveText(R.string.add_own_product_button)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // The preference stores the inverse of the checkbox: ticking "don't
                            // ask again" writes false, which suppresses later prompts. The
                            // negative button does the same.
                            PreferenceHelper.set(PreferenceHelper.ASK_OWN_PRODUCT, !checkBox.isChecked());
                            showAddFoodActivityAndFinish();
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            PreferenceHelper.set(PreferenceHelper.ASK_OWN_PRODUCT, !checkBox.isChecked());
                        }
                    });

            //showing the dialog
            builder.show();
        }
    }

    /**
     * Opens the add screen for a non-favorite product and finishes this one, so back does not
     * return to the generic entry.
     */
    protected void showAddFoodActivityAndFinish() {
        Intent intent = new Intent(this, AddActivity.class);
        intent.putExtra(AddActivity.INTENT_EXTRA_IS_FAV, false);
        startActivity(intent);
        finish();
    }

    private void setCurrentCheckinTime(int position) {

        // position indexes the checkin_times string array directly; a value outside it throws
        // ArrayIndexOutOfBoundsException. Storing it also makes the choice part of saved state.
        String[] times = getResources().getStringArray(R.array.checkin_times);
        btCheckInTime.setText(times[position]);
        currentCheckInTime = position;
    }

    private void bindDataToUi(int lastWeekCount, int lastMonthCount, int totalCount) {
        // update ui
        // delete button
        if (currentFoodEntry.getUserGenerated()) {
            ivBtnDelete.setVisibility(View.VISIBLE);
        } else {
            ivBtnDelete.setVisibility(View.GONE);
        }
        setUpFavoriteButton();
        //images
        if (currentFoodEntry.getUserGenerated()) {
            paintUserGeneratedImage();
        } else {
            paintImageFromAssets();
        }
        paintImageSize();
        tvTitle.setText(currentFoodEntry.getName());
        tvLastWeek.setText(String.valueOf(lastWeekCount));
        tvLastMonth.setText(String.valueOf(lastMonthCount));
        tvTotal.setText(String.valueOf(totalCount));
        // Listeners are set on each bind, replacing earlier ones, so both time buttons open the
        // same list.
        btCheckInTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckInTimeList();
            }
        });
        btCheckInTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckInTimeList();
            }
        });
        // Clearing first keeps repeated onResume calls from stacking duplicate icons.
        llGroupIconsContainer.removeAllViews();
        // Each group is painted in this fixed order with its icon suffix, so the icons appear left
        // to right in that sequence.
        paintGroup(currentFoodEntry.getPortionSizeExtras(), "1");
        paintGroup(currentFoodEntry.getPortionSizeFatAndOil(), "2a");
        paintGroup(currentFoodEntry.getPortionSizeMilkproducts(), "3a");
        paintGroup(currentFoodEntry.getPortionSizeMeatAndFish(), "3b");
        paintGroup(currentFoodEntry.getPortionSizeBread(), "4a");
        paintGroup(currentFoodEntry.getPortionSizeFruits(), "5a");
        paintGroup(currentFoodEntry.getPortionSizeVegetables(), "5b");
        paintGroup(currentFoodEntry.getPortionSizeBeverages(), "6");
    }

    private void setUpFavoriteButton() {
        if (currentFoodEntry.getFavorite()) {
            ivBtnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favminus2x));
        } else {
            ivBtnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favplus2x));
        }
    }

    private void paintImageFromAssets() {
        int id = Helper.getDrawableId(getBaseContext(), currentFoodEntry.getImage());
        Picasso.with(this).load(id).into(ivFoodImage);
        Picasso.with(this).load(id).into(ivFoodIcon);
    }

    private void paintUserGeneratedImage() {
        Uri imageWithPlaceholder = currentFoodEntry.getImageOrPlaceholder();
        Picasso.with(this).load(imageWithPlaceholder).into(ivFoodImage);
        Picasso.with(this).load(imageWithPlaceholder).into(ivFoodIcon);
    }

    private void paintImageSize() {
        int id = Helper.getDrawableId(getBaseContext(), currentFoodEntry.getImage2());
        Picasso.with(this).load(id).fit().centerInside().into(ivFoodImageSize);
    }

    /**
     * convenience method that takes a Float and paints the needed portions for this group
     * into the labels
     *
     * @param size  number of portions of this group
     * @param group group suffix used in the icon name
     */
    private void paintGroup(Float size, String group) {
        // Unboxes size, so a null group value throws NullPointerException; zero or a negative
        // value paints no icons.
        float portions = size;
        float step = 0;
        String half = "half";
        String full = "full";
        // Each full portion paints a full icon and any remainder below 1 paints one half icon. For
        // example, 2.5 paints full, full, half; 0.3 paints one half and then stops at -0.2.
        while (portions > 0) {
            //less than a full portion left: paint a half icon
            String sizeTag;
            if (portions < 1) {
                sizeTag = half;
                step = 0.5f;
            } else {
                sizeTag = full;
                step = 1;
            }
            portions = portions - step;
            findFoodIcon(group, sizeTag);
        }
    }

    /**
     * looks up the icon for the given group and size and adds it
     * to the group icons container
     *
     * @param group group suffix used in the icon name
     * @param size  "half" or "full"
     */
    private void findFoodIcon(String group, String size) {
        // Builds a drawable name such as group5a_pyramide_full from the group suffix and the size
        // word.
        String icon = "group" + group + "_pyramide_" + size;
        Resources res = getResources();
        // Looked up by name at runtime; Resources.getIdentifier returns 0 when no drawable has
        // that name.
        int resId = res.getIdentifier(icon, "drawable", getPackageName());
        // generate ImageView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(params);
        //set image to imageView
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(res.getDrawable(resId));
        //paste image to layout
        llGroupIconsContainer.addView(imageView);
    }

    /**
     * show a list of possibe checkin times
     */
    private void showCheckInTimeList() {

        //Material Dialogs

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .items(R.array.checkin_times)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                        dialog.dismiss();
                        // The list position is the same index setCurrentCheckinTime uses into
                        // checkin_times.
                        setCurrentCheckinTime(position);
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Toggles the favorite mark, saves it, then refreshes the icon.
        if (v.getId() == R.id.iv_btn_favorite) {
            // Saves the toggled flag before badge rules run, so they see the new favorite count.
            currentFoodEntry.setFavorite(!currentFoodEntry.getFavorite());
            DataProvider.getInstance(this).updateFoodEntry(currentFoodEntry);
            BadgeManager.checkFavorites(this);
            setUpFavoriteButton();
        }
        if (v.getId() == R.id.btBack) {
            // Finishes without calling setResult, so the caller gets no selected tab.
            finish();
        }
        if (v.getId() == R.id.btn_check_in_portions || v.getId() == R.id.btn_check_in_portions2) {
            // A food without portion sizes needs confirmation before check-in; declining leaves
            // everything unchanged.
            if (!currentFoodEntry.hasPortionSize()) {
                //ask the user
                showConfirmDialog(R.string.portion_sizes_message_no_portion, R.string.chekin, new CallbackConfirmDialog() {
                    @Override
                    public void onPositiveButtonClicked() {
                        addFoodToHistory();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
            } else {
                //food with portionsize, go on with checkin
                addFoodToHistory();
            }
        } else if (v.getId() == R.id.iv_btn_delete) {
            // The removal is followed directly by the success path, which shows a toast and
            // finishes.
            DataProvider.getInstance(this).onRemoveFoodEntry(currentFoodEntry);
            onFoodRemoved(false);
        } else if (v.getId() == R.id.tv_button_info) {
            // Opens the serving-size dialog for the group guessed from the current entry.
            navigateToPortionSize();
        }
    }

    private void launchNextScreen() {
        Context context = getBaseContext();
        // The toast shows the food name and the portion count set by the slider.
        Toast.makeText(context, getString(R.string.info_checkin_success_arg, currentFoodEntry.getName(), portionCount), Toast.LENGTH_SHORT).show();

        //we have to redirect to the mainpage or to the history
        int tabToShow = PreferenceHelper.get(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW);
        // -1 is treated as no stored tab, and the history tab is used then.
        if (tabToShow == -1) {
            tabToShow = MainActivity.TAB_HISTORY;
        }
        launchNextScreen(tabToShow);
    }

    private void launchNextScreen(int targetTab) {
        Intent intent = new Intent();
        // The chosen tab travels back to the caller as the activity result before this screen
        // closes.
        intent.putExtra(MainActivity.INTENT_EXTRA_SELECTED_TAB, targetTab);
        setResult(RESULT_OK, intent);
        exit();
    }

    private void navigateToPortionSize() {
        try {
            ServingSizeDialogFragment f = ServingSizeDialogFragment.newInstance(currentFoodEntry.guessGroup());
            f.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            // Any failure while creating or showing the dialog is only logged, so the detail
            // screen stays open.
            Rlog.e(TAG, e);
        }
    }

    /**
     * method that writes the food entry to the database
     */
    private void addFoodToHistory() {
        // Disabling blocks a second check-in until onFoodAdded enables the button again.
        btnCheckInPortions.setEnabled(false);
        // Turns the slot index into a date and time for the history row.
        Calendar c = Helper.getCheckinDayTimeFor(currentCheckInTime);
        DataProvider.getInstance(this).addFoodToHistory(portionCount, c.getTime(), currentFoodEntry.getId());
        // Badge rules run against the full history read after the insert, so they include this
        // check-in.
        BadgeManager.checkCheckinRules(this, DataProvider.getInstance(this).getFoodHistoryComplete());
        onFoodAdded(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //we'll have half steps so we multiply by 0.5
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        if (progress == 0) {
            // Progress 0 is pushed back to 1, which calls this listener again and sets 0.5, the
            // smallest portion. Progress 3 gives 1.5, formatted in the default locale with at most
            // one decimal.
            sbPortionSlider.setProgress(1);
        } else {
            portionCount = progress * 0.5f;
            tvPortionSize.setText(numberFormat.format(portionCount));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
