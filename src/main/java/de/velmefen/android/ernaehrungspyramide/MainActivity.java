/*
 * Hosts the app's main screen: five top-bar image buttons swap tab fragments in one content frame,
 * and a More screen opens further fragments or outside apps. Every swap is a FragmentTransaction
 * pushed on the back stack under the tab's tag, so the topmost entry names the visible fragment.
 * getActiveFragment reads that entry, and repaintSelectedButtons marks the matching button; it
 * runs from the back-stack listener and after each tab switch. A tab can be asked for through the
 * INTENT_EXTRA_SELECTED_TAB extra of a launching or new intent; the request is flagged and carried
 * out in onResume. Food items go from the history fragment to AddActivity, then to
 * FoodDetailActivity, whose result may choose the next tab.
 */
package de.velmefen.android.ernaehrungspyramide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddActivity;
import de.velmefen.android.ernaehrungspyramide.archive.ArchiveFragment;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeAlbumFragment;
import de.velmefen.android.ernaehrungspyramide.extendedViews.BarView;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodFavoritesFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodGroupFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodHistoryAndTop25Fragment;
import de.velmefen.android.ernaehrungspyramide.fragments.MoreFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.MyGoalsFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.PyramidFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.SettingsFragment;
import de.velmefen.android.ernaehrungspyramide.fragments.WebViewFragment;
import de.velmefen.android.ernaehrungspyramide.notifications.Notifications;
import de.velmefen.android.ernaehrungspyramide.servingsize.ServingSizeFragment;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.util.Date;

public class MainActivity extends BaseActivity implements
        FoodHistoryAndTop25Fragment.CallbackFoodHistory,
        BarView.OnDateChangedCallback,
        FoodFavoritesFragment.CallbackFavorites {

    /**
     * Intent extra holding one of the TAB_ constants; read in handleNewIntent and
     * onActivityResult, and removed in onStop.
     */
    public static final String INTENT_EXTRA_SELECTED_TAB = MainActivity.class.getName() + ".INTENT_EXTRA_SELECTED_TAB";

    /**
     * Tab numbers understood by showSelectedTab; any other value, such as 2, makes it do nothing.
     */
    public static final int TAB_HISTORY = 0;
    public static final int TAB_PYRAMID = 1;
    public static final int TAB_PORTION_SIZE = 3;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private final String SIS_ACTIVE_FRAGMENT = getClass().getName() + "the active fragment";
    private final String SIS_SELECTED_TAB = getClass().getName() + " selected tab";
    private FragmentManager fm;

    /*
     * fragments
     */
    private FoodHistoryAndTop25Fragment fragmentHome = new FoodHistoryAndTop25Fragment();
    /**
     * The four WebViewFragment fields start null and are created on first use in onMoreMenuClick;
     * the other fragments are built with the activity.
     */
    private WebViewFragment fragmentHowTo;
    private PyramidFragment fragmentPyramid = new PyramidFragment();
    private WebViewFragment fragmentAbout;
    private FoodFavoritesFragment fragmentFavorites =new FoodFavoritesFragment();
    private WebViewFragment fragmentImprint;
    private ServingSizeFragment fragmentServingSize = new ServingSizeFragment();
    private MoreFragment fragmentMore = new MoreFragment();
    private SettingsFragment fragmentSettings = new SettingsFragment();
    private BadgeAlbumFragment fragmentBadge = new BadgeAlbumFragment();
    private MyGoalsFragment fragmentMyGoals = new MyGoalsFragment();
    private ArchiveFragment fragmentArchive = new ArchiveFragment();
    private WebViewFragment fragmentAccessibility;
    private FoodGroupFragment fragmentFoodGroup = new FoodGroupFragment();

    /*
     *
     * top menu buttons
     */
    private ImageButton ibMore, ibFavorites, ibHome, ibPyramide, ibPortionSizes;
    /**
     * Set to 999 in onCreate when the tour is started, and set back to 0 in onResume.
     */
    private int fromInfoTour = 0;

    // remembers which button in the top menu is currently selected
    private final SparseBooleanArray topNaviTabAlreadySelected = new SparseBooleanArray();

    /**
     * Last tab asked for by an intent, a detail result or a fragment callback, and saved across
     * re-creation; clicks on the top bar do not change it.
     */
    private int selectedTab = TAB_HISTORY;
    /**
     * Set when an intent asks for a tab; onResume consumes it once and calls handleNewIntent.
     */
    private boolean newIntentPending = false;

    private String TAG = Global.LOG_PREFIX + this.getClass().getSimpleName();

    /**
     * Each tag serves both as the fragment tag and as the back-stack entry name, which is how
     * getActiveFragment finds the visible tab.
     */
    private final String TAG_HOME = "home";
    private final String TAG_PYRAMIDE = "pyramide";
    private final String TAG_FAVORITES = "favorites";
    private final String TAG_SIZES = "sizes";
    private final String TAG_MORE = "more";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the add and detail results
     * apart by them.
     */
    public static final int REQUEST_SHARE_PICTURE = 9998;
    private static final int REQUEST_CODE_ADD_FOOD_ACTIVITY = 9997;
    public static final int REQUEST_CODE_DETAIL_ACTIVITY = 9999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);

        logValuesSelected();

        // Seeds every top button id as a key, because checkTopButtonSelection only walks the keys
        // already present.
        topNaviTabAlreadySelected.put(R.id.rb_pyramide, false);
        topNaviTabAlreadySelected.put(R.id.rb_home, false);
        topNaviTabAlreadySelected.put(R.id.rb_favorites, false);
        topNaviTabAlreadySelected.put(R.id.rb_portion_sizes, false);
        topNaviTabAlreadySelected.put(R.id.rb_more, false);

        //top menu buttons initilizing
        ibMore = findViewById(R.id.rb_more);
        ibFavorites = findViewById(R.id.rb_favorites);
        ibHome = findViewById(R.id.rb_home);
        // Home starts selected because the home fragment is the first one added below.
        ibHome.setSelected(true);
        ibPyramide = findViewById(R.id.rb_pyramide);
        ibPortionSizes = findViewById(R.id.rb_portion_sizes);

        fm = getSupportFragmentManager();
        // Any push or pop on the back stack, Back presses included, repaints the top bar so it
        // follows the visible fragment.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                repaintSelectedButtons();
            }
        });

        // After re-creation the FragmentManager rebuilds the back stack itself, so no transaction
        // is committed here. Only the active fragment is put back into its field, so the identity
        // check in onTopMenuClick still matches it.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt(SIS_SELECTED_TAB);
            Fragment activeFragment = getSupportFragmentManager().getFragment(savedInstanceState, SIS_ACTIVE_FRAGMENT);
            if (activeFragment instanceof FoodHistoryAndTop25Fragment) {
                fragmentHome = (FoodHistoryAndTop25Fragment) activeFragment;
            }
            if (activeFragment instanceof PyramidFragment) {
                fragmentPyramid = (PyramidFragment) activeFragment;
            }
            if (activeFragment instanceof FoodFavoritesFragment) {
                fragmentFavorites = (FoodFavoritesFragment) activeFragment;
            }
            if (activeFragment instanceof ServingSizeFragment) {
                fragmentServingSize = (ServingSizeFragment) activeFragment;
            }
            if (activeFragment instanceof MoreFragment) {
                fragmentMore = (MoreFragment) activeFragment;
            }
            // The listener is registered only after super.onCreate has restored the stack, so the
            // buttons are repainted by hand.
            repaintSelectedButtons();
        } else {
            // One of the tabs is initially shown (history or top20 list; both
            // are encapsulated in FoodHistoryAndTop25Fragment)
            fragmentHome = new FoodHistoryAndTop25Fragment();
            final FragmentTransaction tx = fm.beginTransaction();
            tx.add(R.id.content_frame, fragmentHome, TAG_HOME);
            // The first entry is the home tab itself, so getActiveFragment returns it and Back on
            // it finishes the activity instead of leaving an empty frame.
            tx.addToBackStack(TAG_HOME);
            tx.commit();
            // A reminder's tap can start the activity with a tab asked for; onResume opens it.
            newIntentPending = getIntent().hasExtra(INTENT_EXTRA_SELECTED_TAB);
        }

        // The flag comes from shared preferences with true as the default, so a first start shows
        // the tour on top of this activity.
        if (PreferenceHelper.showTour()) {
            fromInfoTour = 999;
            startActivity(new Intent(getBaseContext(), TourActivity.class));
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SIS_SELECTED_TAB, selectedTab);

        // Only the fragment on top of the back stack is saved by reference; with an empty stack it
        // is null and nothing is stored.
        Fragment activeFragment = getActiveFragment();
        if (activeFragment != null) {
            getSupportFragmentManager().putFragment(outState, SIS_ACTIVE_FRAGMENT, activeFragment);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard helper sees every touch before normal dispatch, and the touch still reaches
        // its view afterwards.
        Helper.hideKeyboardOnTouchElsewhere(ev, MainActivity.this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleNewIntent and
        // Notifications.manageNotification read later.
        setIntent(intent);
        // The activity is paused (not alive) here, so onResume opens the tab.
        newIntentPending = true;
    }

    /**
     * Without the extra this falls back to TAB_HISTORY, so a plain new intent goes back to the
     * home tab.
     */
    private void handleNewIntent() {
        selectedTab = getIntent().getIntExtra(INTENT_EXTRA_SELECTED_TAB, TAB_HISTORY);
        showSelectedTab();
    }

    /**
     * Maps selectedTab to a top button and simulates its click. For example TAB_PORTION_SIZE (3)
     * opens the serving-size tab, while 2 or any unknown value leaves the screen as it is.
     */
    private void showSelectedTab() {
        switch (selectedTab) {
            case TAB_HISTORY:
                onTopMenuClick(ibHome);
                break;
            case TAB_PYRAMID:
                onTopMenuClick(ibPyramide);
                break;
            case TAB_PORTION_SIZE:
                onTopMenuClick(ibPortionSizes);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before handling, so a later resume does not open the tab again.
        if (newIntentPending) {
            newIntentPending = false;
            handleNewIntent();
        }
        // If its an infoTour reset the fromInfoTour variable...
        if (++fromInfoTour > 999) fromInfoTour = 0;

        else fromInfoTour = 0;

        // Runs on every resume with the current intent, whether or not that intent carried a tab.
        Notifications.manageNotification(getBaseContext(), getIntent());
    }

    @Override
    protected void onStop() {
        // Dropping the extra once the activity leaves the screen keeps a later read of this intent
        // from asking for the same tab again.
        getIntent().removeExtra(INTENT_EXTRA_SELECTED_TAB);
        super.onStop();
    }

    /**
     * Click handler for the top-bar buttons, also called by showSelectedTab. It picks the tab
     * fragment for the button id, creating it anew if its field is null, and puts it in the
     * content frame under the tab's tag.
     */
    public void onTopMenuClick(View v) {
        int id = v.getId();
        Fragment nextFrag = null;
        String newTag = "";

        Fragment currentFragment = getActiveFragment();
        switch (id) {
            case R.id.rb_home:
                if (fragmentHome == null) {
                    fragmentHome = new FoodHistoryAndTop25Fragment();
                }

                newTag = TAG_HOME;
                nextFrag = fragmentHome;
                break;
            case R.id.rb_pyramide:

                if (fragmentPyramid == null) {
                    fragmentPyramid = new PyramidFragment();
                }
                // Hides the soft keyboard before the pyramid is shown, using the focused view's
                // window token; with no focused view nothing is hidden.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                newTag = TAG_PYRAMIDE;
                nextFrag = fragmentPyramid;
                break;
            case R.id.rb_favorites:
                if (fragmentFavorites == null) {
                    fragmentFavorites = new FoodFavoritesFragment();
                }
                newTag = TAG_FAVORITES;
                nextFrag = fragmentFavorites;
                break;
            case R.id.rb_portion_sizes:
                if (fragmentServingSize == null) {
                    fragmentServingSize = new ServingSizeFragment();
                }
                newTag = TAG_SIZES;
                nextFrag = fragmentServingSize;
                break;
            case R.id.rb_more:
                if (fragmentMore == null) {
                    fragmentMore = new MoreFragment();
                }
                newTag = TAG_MORE;
                nextFrag = fragmentMore;
                break;
            default:
                break;
        }

        // never make two instances of one tab!
        if (nextFrag == currentFragment || !isActivityAlive()) {
            repaintSelectedButtons();
            return;
        }
        // Returning to the home tab clears the whole back stack first.
        if (nextFrag == fragmentHome) {
            // The count is read once before popping. With the stack home, pyramide, favorites the
            // loop pops three entries at once, the first home entry too, and the replace below
            // leaves a single home entry.
            int backStackCount = fm.getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++) {
                //removing the subTab Backstack
                fm.popBackStackImmediate();
            }
        }
        FragmentTransaction tx = fm.beginTransaction();
        // replace removes whatever fragment is in the frame and pushes an entry named newTag, so
        // Back returns to the previous tab.
        tx.replace(R.id.content_frame, nextFrag, newTag);
        tx.addToBackStack(newTag);

        // commitAllowingStateLoss lets the switch go through even after state was saved, at the
        // cost that the change may be lost on re-creation.
        tx.commitAllowingStateLoss();

        repaintSelectedButtons();
    }

    @Override
    public void onBackPressed() {
        // Back on the home tab first closes its search mode; otherwise it finishes the activity
        // instead of popping the last entry, which would leave the frame empty.
        if (getActiveFragment() instanceof FoodHistoryAndTop25Fragment) {
            // After a restore the home on the stack can be another instance than the field.
            fragmentHome = (FoodHistoryAndTop25Fragment) getActiveFragment();
            if (fragmentHome.isSearchMode()) {
                fragmentHome.hideSearchMode();
            } else {
                finish();
            }
        } else {
            // Other screens pop one back-stack entry, and the back-stack listener then repaints
            // the bar.
            super.onBackPressed();
        }
    }

    /**
     * If the button's id is already marked, returns true and changes nothing; otherwise it marks
     * only that id, clears every other key and returns false. Example: with home marked, a call
     * for the pyramid button leaves pyramid marked and home cleared, and returns false.
     */
    private boolean checkTopButtonSelection(View button) {
        int id = button.getId();
        if (topNaviTabAlreadySelected.get(id)) {
            return true;
        }
        for (int i = 0; i < topNaviTabAlreadySelected.size(); i++) {
            int key = topNaviTabAlreadySelected.keyAt(i);
            if (key == id) {
                topNaviTabAlreadySelected.put(key, true);
            } else {
                topNaviTabAlreadySelected.put(key, false);
            }
        }
        return false;
    }

    /**
     * Is called as reaction to a MenuButton-click or to the "Back" button
     */
    private void repaintSelectedButtons() {
        // When no fragment is active, or it is none of the five tab types, no button changes.
        Fragment f = getActiveFragment();
        if (f == null) return;
        ImageButton buttonToSelect = null;
        if (f instanceof FoodHistoryAndTop25Fragment) {
            buttonToSelect = ibHome;
        }
        if (f instanceof MoreFragment) {
            buttonToSelect = ibMore;
        }
        if (f instanceof FoodFavoritesFragment) {
            buttonToSelect = ibFavorites;
        }
        if (f instanceof PyramidFragment) {
            buttonToSelect = ibPyramide;
        }
        if (f instanceof ServingSizeFragment) {
            buttonToSelect = ibPortionSizes;
        }
        if (buttonToSelect != null) {
            activateMenuButton(buttonToSelect);
            checkTopButtonSelection(buttonToSelect);
        }
    }

    /**
     * The visible fragment is the one whose tag equals the name of the topmost back-stack entry;
     * with an empty stack the result is null.
     */
    public Fragment getActiveFragment() {
        if (fm.getBackStackEntryCount() == 0) {
            return null;
        }
        String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        return fm.findFragmentByTag(tag);
    }

    /**
     * Shows a menu button as activated and deactivates all others.
     */
    private void activateMenuButton(View b) {
        // Only ImageButton children of the navigation layout are touched, and only the one equal
        // to b ends up selected.
        LinearLayout ll = findViewById(R.id.rg_navigation);
        int childCount = ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = ll.getChildAt(i);
            if (v instanceof ImageButton) {
                ImageButton ib = (ImageButton) v;
                if (ib == b) {
                    ib.setSelected(true);
                } else {
                    ib.setSelected(false);
                }
            }
        }
    }

    /**
     * Is called if an item in the "More" screen is clicked
     */
    public void onMoreMenuClick(int itemClicked) {
        // Indices 0 to 11 follow the More list. Screens inside the app are pushed with an unnamed
        // back-stack entry and no tag, while 5 to 7 start other activities and leave tx null, so
        // nothing is committed. Any other index does nothing.
        FragmentTransaction tx = null;
        switch (itemClicked) {
            case 0: // open "archive"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentArchive == null) {
                    fragmentArchive = new ArchiveFragment();
                }
                tx.replace(R.id.content_frame, fragmentArchive, null);
                break;
            case 1: // open "meine Ziele"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentMyGoals == null) {
                    fragmentMyGoals = new MyGoalsFragment();
                }
                tx.replace(R.id.content_frame, fragmentMyGoals, null);
                break;

            case 2: // open "BZfE-Pyramide"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentHowTo == null) {
                    fragmentHowTo = new WebViewFragment();
                }
                // The page and title are set on the fragment before it is placed in the frame.
                fragmentHowTo.setPage("info.html", getString(R.string.bzfe_pyramid));
                BadgeManager.checkApplocation(this, BadgeManager.APPLOCATION_PYRAMIDEBESCHREIBUNG);
                tx.replace(R.id.content_frame, fragmentHowTo, null);
                break;

            case 3: // open "Lebensmittelgruppen"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentFoodGroup == null) {
                    fragmentFoodGroup = new FoodGroupFragment();
                }
                tx.replace(R.id.content_frame, fragmentFoodGroup, null);
                break;

            case 4: // open "Ernaehrungspyramide App"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentAbout == null) {
                    fragmentAbout = new WebViewFragment();
                }
                fragmentAbout.setPage("about.html", getString(R.string.about_app));
                tx.replace(R.id.content_frame, fragmentAbout, null);
                break;

            case 5: // "share"
                // Offers the share_text string as plain text through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
                break;

            case 6: // open online media shop
                // Opens the shop URL from resources in any app that handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.aid_mediashop_url))));
                break;

            case 7: // open "more apps"
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.aid_apps_url))));
                break;

            case 8: // open "Einstellungen"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentSettings == null) {
                    fragmentSettings = new SettingsFragment();
                }
                tx.replace(R.id.content_frame, fragmentSettings, null);
                break;

            case 9:  // open "Impressum"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentImprint == null) {
                    fragmentImprint = new WebViewFragment();
                }
                // Imprint and privacy policy (case 10) share one fragment instance; each case sets
                // its own page just before the replace.
                fragmentImprint.setPage("impress.html", getString(R.string.imprint));
                tx.replace(R.id.content_frame, fragmentImprint, null);
                break;

            case 10:  // open "Datenschutzerklärung"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentImprint == null) {
                    fragmentImprint = new WebViewFragment();
                }
                fragmentImprint.setPage("privacy.html", getString(R.string.privacy_policy));
                tx.replace(R.id.content_frame, fragmentImprint, null);
                break;

            case 11:  // open "Barrierefreiheit"
                tx = fm.beginTransaction();
                tx.addToBackStack(null);
                if (fragmentAccessibility == null) {
                    fragmentAccessibility = new WebViewFragment();
                }
                fragmentAccessibility.setPage("accesibility.html", getString(R.string.accessibility));
                tx.replace(R.id.content_frame, fragmentAccessibility, null);
                break;

        }

        if (tx != null) {
            // executePendingTransactions applies the commit at once, so the back stack and the
            // active fragment are up to date when this method returns.
            tx.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * Click handler for views with either of the two goals button ids; any other id commits
     * nothing.
     */
    public void onMoreMenuClick(View v) {
        FragmentTransaction tx = null;
        switch (v.getId()) {
            case R.id.btn_myGoals:
            case R.id.btn_myGoals2:
                // open "meine Ziele"
                tx = fm.beginTransaction();
                if (fragmentMyGoals == null) {
                    fragmentMyGoals = new MyGoalsFragment();
                }
                tx.addToBackStack(null);
                tx.replace(R.id.content_frame, fragmentMyGoals, null);
                break;
        }
        if (tx != null) {
            tx.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * Writes the manufacturer, the model, the values_folder_used string and the screen size and
     * density to the debug log through Rlog.
     */
    private void logValuesSelected() {
        String deviceName = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String phoneInfo = " Device: " + deviceName + " " + deviceModel + ". Values folder used: " + getString(R.string.values_folder_used);
        Rlog.d(TAG, phoneInfo);

        String metricsInfo = " Width: " + metrics.widthPixels + ". Height: " + metrics.heightPixels + ". Density dpi: " + metrics.densityDpi;
        Rlog.d(TAG, metricsInfo);
    }

    @Override
    public void onTabSelected() {
        // Fragment callback; the bar is repainted from the current top of the back stack.
        repaintSelectedButtons();
    }

    @Override
    public void selectTab(int tab) {
        // Also reached from a detail result: it stores the tab and opens it the same way an intent
        // would.
        this.selectedTab = tab;
        showSelectedTab();
    }

    @Override
    public void showAddFoodActivity(String name) {
        triggerAddFoodActivity(name);
    }

    /**
     * calls add food activity, we can add food only from history tab
     */
    private void triggerAddFoodActivity(String foodName) {
        // AddActivity starts with the favourite flag false and the given name; its result comes
        // back in onActivityResult under REQUEST_CODE_ADD_FOOD_ACTIVITY.
        Intent intent = new Intent(this, AddActivity.class);
        intent.putExtra(AddActivity.INTENT_EXTRA_IS_FAV, false);
        intent.putExtra(AddActivity.INTENT_EXTRA_FOOD_NAME, foodName);
        startActivityForResult(intent, REQUEST_CODE_ADD_FOOD_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful add, the new item's id goes straight to the detail screen; a missing
        // id reads as 0 and is then ignored by showFoodDetailActivity.
        if (requestCode == REQUEST_CODE_ADD_FOOD_ACTIVITY && resultCode == RESULT_OK) {
            long id = data.getLongExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, 0);
            showFoodDetailActivity(id);
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL_ACTIVITY) {
            // A missing extra yields TAB_HISTORY.
            int newSelectedTab = data.getIntExtra(INTENT_EXTRA_SELECTED_TAB, TAB_HISTORY);
            selectTab(newSelectedTab);
        }
    }

    @Override
    public void showFoodDetailActivity(long itemId) {
        // Only positive ids open the detail screen; 0 or a negative id does nothing.
        if (itemId > 0) {
            Intent intent = new Intent(this, FoodDetailActivity.class);
            intent.putExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, itemId);
            startActivityForResult(intent, REQUEST_CODE_DETAIL_ACTIVITY);
        }
    }

    @Override
    public void onDateChanged(Date min, Date max) {
        // Date-range changes from the bar view go only to the pyramid fragment held in the field.
        if (fragmentPyramid != null) {
            fragmentPyramid.onDateChanged(min, max);
        }
    }

}
