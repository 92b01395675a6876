/*
 * Main food screen. A list is switched by a radio group between the last 150 history entries and
 * the top 25 foods, and a search field swaps in a filtered list of all food. onResume reloads all
 * food, the welcome box, history and top 25 from DataProvider, in that order. Typing text switches
 * to search mode and filters the list; clearing the text switches back. A click on either list is
 * turned into a food entry id and passed to the host through CallbackFoodHistory, which onAttach
 * requires by cast. Entries marked deleted first show a confirmation dialog that clears the mark.
 * The search text and mode survive recreation through the instance state.
 */
package de.velmefen.android.ernaehrungspyramide.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.PreferenceHelper;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.adapters.FoodHistoryAdapter;
import de.velmefen.android.ernaehrungspyramide.adapters.SearchAdapter;
import de.velmefen.android.ernaehrungspyramide.adapters.TopFoodCheckinsAdapter;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Global;

import java.util.List;

/**
 * Shows the food history or the top 25 list, with a food search.
 */
public class FoodHistoryAndTop25Fragment extends Fragment implements TextWatcher, RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final int LIST_MODE_HISTORY = 1;
    private static final int LIST_MODE_TOP25 = 2;

    private ListView lvFood;
    private ListView lvSearchFood;


    private List<FoodHistoryEntry> foodHistoryEntries;
    private List<FoodEntry> topFood;

    /**
     * Selects both the adapter shown in lvFood and how onItemClick turns a position into a food
     * id.
     */
    private int currentListMode = LIST_MODE_HISTORY;

    private FoodHistoryAdapter historyAdapter;
    private TopFoodCheckinsAdapter topCheckinsAdapter;

    private Activity context;

    private Button btnAddFood;

    private RadioGroup rgHistoryFavorites;
    private RadioButton radioButtonHistory;
    private RadioButton radioButtonFavorites;

    private EditText etSearch;
    private View addFoodFooterView;

    /* All food for the search list */
    private List<FoodEntry> allFood;

    private boolean deleteMode = false;
    private SearchAdapter searchAdapter;

    /* InfoBox */
    private View welcomeBox;

    final private static String SIS_SEARCH_STRING = "the content of the search edit text";
    final private static String SIS_SEARCH_MODE = "flag indicating if the search mode is enabled";

    private String TAG = Global.LOG_PREFIX + getClass().getSimpleName();

    /**
     * Mirrors currentListMode for outside callers of isHistoryMode: true for history, false for
     * top 25.
     */
    private boolean historyMode = true;
    /**
     * Updated on every text change and saved in the instance state; loadAllFood puts it back into
     * the field on resume.
     */
    private String searchString = "";
    /**
     * Set by showSearchMode and hideSearchMode, read from the instance state, and exposed through
     * isSearchMode.
     */
    private boolean searchMode = false;


    public boolean isHistoryMode() {
        return historyMode;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Inflated without a parent; onViewCreated attaches it as a non-selectable footer of the
        // search list, before setAdapter.
        addFoodFooterView = inflater.inflate(R.layout.footer_add_food, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        btnAddFood = addFoodFooterView.findViewById(R.id.btn_add_food);
        btnAddFood.setOnClickListener(this);

        addFoodFooterView.findViewById(R.id.btn_add_food2).setOnClickListener(this);

        searchAdapter = new SearchAdapter(getActivity());


        lvSearchFood = view.findViewById(R.id.lv_search_food);
        lvSearchFood.setOnItemClickListener(this);
        lvSearchFood.addFooterView(addFoodFooterView, null, false);


        lvSearchFood.setAdapter(searchAdapter);

        lvFood = view.findViewById(R.id.listViewImages);
        // Lets more than one history row be checked at once.
        lvFood.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvFood.setOnItemClickListener(this);
        lvFood.setOnItemLongClickListener(this);

        // The adapters are created only once per fragment instance, so they survive a recreated
        // view, for example after returning from the back stack.
        if (historyAdapter == null) {
            historyAdapter = new FoodHistoryAdapter((BaseActivity) getActivity());
        }

        if (topCheckinsAdapter == null) {
            topCheckinsAdapter = new TopFoodCheckinsAdapter(getActivity());
        }

        // Picks the adapter from the remembered mode, so the selected tab is kept when the view is
        // rebuilt.
        lvFood.setAdapter(currentListMode == LIST_MODE_HISTORY ? historyAdapter : topCheckinsAdapter);

        rgHistoryFavorites = view.findViewById(R.id.rg_toggle_history_fav);
        rgHistoryFavorites.setOnCheckedChangeListener(this);

        radioButtonHistory = view.findViewById(R.id.rb_history);
        radioButtonFavorites = view.findViewById(R.id.rb_favs);
        etSearch = view.findViewById(R.id.etSearchImages);
        etSearch.addTextChangedListener(this);

        // The restored values are only stored here; the text goes back into the field in
        // loadAllFood during onResume. If no string was saved, getString gives null, which later
        // checks allow for.
        if (savedInstanceState != null) {
            searchString = savedInstanceState.getString(SIS_SEARCH_STRING);
            searchMode = savedInstanceState.getBoolean(SIS_SEARCH_MODE);
        }

        ImageButton imageButtonClearEditText = view.findViewById(R.id.buttonClearEditText);
        imageButtonClearEditText.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* On TextChanged stores this "live". */
        if (searchString != null && !searchString.isEmpty()) {
            outState.putString(SIS_SEARCH_STRING, searchString);
        }

        outState.putBoolean(SIS_SEARCH_MODE, searchMode);
    }

    private void setupWelcomeBox() {

        // The box appears only while the preference flag is set; the close button turns the flag
        // off for good through disableWelcomeBox.
        if (PreferenceHelper.showWelcomeBox()) {
            welcomeBox = getView().findViewById(R.id.welcomeBox);
            welcomeBox.setVisibility(View.VISIBLE);

            View ivClose = welcomeBox.findViewById(R.id.ivClose);
            if (ivClose != null) {
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableWelcomeBox();
                    }
                });
            }
        }
    }


    /**
     * Note that this method sets the flag, use {@link #hideWelcomeBox()} alternatively.
     */
    private void disableWelcomeBox() {
        // Does nothing, and leaves the preference set, if setupWelcomeBox never assigned
        // welcomeBox.
        if (welcomeBox != null) {
            PreferenceHelper.showWelcomeBox(false);
            welcomeBox.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the box for now without touching the preference, so it can show again later.
     */
    private void hideWelcomeBox() {
        if (welcomeBox != null) {
            welcomeBox.setVisibility(View.GONE);
        }
    }

    /**
     * Loads food on resume.
     */
    private void loadAllFood() {
        // The full food list is reloaded on every resume so that search results include newly
        // added food.
        allFood = DataProvider.getInstance(getActivity()).onGetFoodList();

        /* Keep on updating the search adapter. */
        searchAdapter.clearAll();
        searchAdapter.addAll(allFood);

        if (searchString != null && !searchString.isEmpty()) {
            // setText triggers afterTextChanged, which restores search mode and filters the
            // freshly loaded list.
            etSearch.setText(searchString);
            etSearch.setSelection(etSearch.getText().length());
        }
    }

    /**
     * Switches from List view into search mode.
     */
    private void showSearchMode() {

        // The visibility guard makes repeated calls harmless while search is already shown.
        if (lvSearchFood.getVisibility() != View.VISIBLE) {
            searchMode = true;
            lvSearchFood.setVisibility(View.VISIBLE);
            rgHistoryFavorites.setVisibility(View.INVISIBLE);
            lvFood.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches from search mode into List view
     */
    public void hideSearchMode() {

        // Only acts when the search list is visible, so clearing an already empty field changes
        // nothing.
        if (lvSearchFood.getVisibility() == View.VISIBLE) {

            lvSearchFood.setVisibility(View.INVISIBLE);
            rgHistoryFavorites.setVisibility(View.VISIBLE);
            lvFood.setVisibility(View.VISIBLE);

            checkEmptyHistory();

            searchMode = false;
        }
    }

    public void refreshTop25() {
        updateTop25(DataProvider.getInstance(getActivity()).onGetTop25Food());
    }

    public void refreshHistory() {
        // Only the latest 150 history entries are loaded.
        updateHistory(DataProvider.getInstance(getActivity()).getFoodHistoryLast150());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order matters: the food list is loaded before the saved search text filters it.
        // setupWelcomeBox assigns welcomeBox before refreshHistory, so updateHistory can hide the
        // box and clear its flag once there is any history.
        loadAllFood();
        setupWelcomeBox();
        refreshHistory();
        refreshTop25();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement
        // CallbackFoodHistory.
        callback = (CallbackFoodHistory) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }


    public void updateHistory(List<FoodHistoryEntry> foodHistoryEntries) {
        this.foodHistoryEntries = foodHistoryEntries;
        historyAdapter.clearAll();
        historyAdapter.addAll(this.foodHistoryEntries);
        this.checkEmptyHistory();

        // A single history entry is enough to turn the welcome box off for good, because
        // disableWelcomeBox clears the preference.
        if (this.foodHistoryEntries.size() > 0) {
            disableWelcomeBox();
        }
    }

    public void updateTop25(List<FoodEntry> topFood) {
        this.topFood = topFood;
        topCheckinsAdapter.clearAll();
        topCheckinsAdapter.addAll(this.topFood);
    }

    private void checkEmptyHistory() {
        if (lvFood.getCount() == 0) {

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (radioButtonHistory.isChecked()) {

            historyMode = true;
            currentListMode = LIST_MODE_HISTORY;
            lvFood.setAdapter(historyAdapter);

            // An empty history shows the welcome box again, but only if its preference is still
            // set.
            if (lvFood.getCount() == 0) {

                setupWelcomeBox();
            }
        } else if (radioButtonFavorites.isChecked()) {
            hideWelcomeBox();
            historyMode = false;
            currentListMode = LIST_MODE_TOP25;
            // Top 25 is reloaded before it is attached, so switching tabs always shows current
            // counts.
            refreshTop25();
            lvFood.setAdapter(topCheckinsAdapter);
        }

        checkEmptyHistory();
        // The host is told after every tab change, in both directions.
        callback.onTabSelected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_food || v.getId() == R.id.btn_add_food2) {
            // The current search text goes to the host so the add screen can start with it.
            String searchTerm = etSearch.getText().toString();
            callback.showAddFoodActivity(searchTerm);
        }

        /* Clear search field. */
        if(v.getId()== R.id.buttonClearEditText) {
            // Setting empty text calls afterTextChanged, which leaves search mode.
            etSearch.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // On the main list the id comes from the adapter of the current mode; for example, in
        // history mode position 3 uses the food entry id of history item 3. On the search list the
        // row id given by the ListView is kept, and any other list gets -1.
        if (parent.getId() == R.id.listViewImages) {
            if (currentListMode == LIST_MODE_HISTORY) {
                id = historyAdapter.getItem(position).getFoodEntryId();
            } else if (currentListMode == LIST_MODE_TOP25) {
                id = topCheckinsAdapter.getItem(position).getId();
            } else {
                id = -1L;
            }
        } else if (parent.getId() != R.id.lv_search_food) {
            id = -1L;
        }

        final FoodEntry entry = DataProvider.getInstance(getActivity()).getFoodEntry(id);

        if (!entry.getMarkedDeleted()) {
            /* Food is not marked deleted. */
            launchFoodDetailActivity(entry.getId());
        } else {
            /* Food is marked deleted */
            String updateRemovedText = getString(R.string.product_by_update_removed);
            // User-created entries get the user-removed text; every other deleted entry gets the
            // update-removed text.
            String deletedText = entry.getUserGenerated() ? getString(R.string.product_by_user_removed) : updateRemovedText;

            new MaterialDialog.Builder(getActivity())
                    .content(deletedText)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            /* Bypass deletion and show detail activity. */
                            entry.setMarkedDeleted(false);
                            // The cleared flag is saved before navigating, so the entry no longer
                            // counts as deleted when details open.
                            DataProvider.getInstance(getActivity()).updateFoodEntry(entry);
                            launchFoodDetailActivity(entry.getId());
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .show();
        }
    }

    /**
     * Launches Food detail activity.
     *
     * @param foodEntryId ID of the FoodEntry
     */
    private void launchFoodDetailActivity(long foodEntryId) {
        callback.showFoodDetailActivity(foodEntryId);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so the long press is reported as not handled.
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text hides the welcome box for now, shows the search list and filters it;
        // empty text brings back the normal list.
        if (s.length() > 0) {
            hideWelcomeBox();

            showSearchMode();

            searchAdapter.getFilter().filter(s);
        } else {
            hideSearchMode();
        }

        /* Saves the current search state. */
        searchString = s.toString();
    }

    /**
     * Only afterTextChanged is needed; the other TextWatcher callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }



    public boolean isDeleteMode() {
        return deleteMode;
    }

    /* Interaction */
    public interface CallbackFoodHistory {
        public void showAddFoodActivity(String searchTerm);
        void showFoodDetailActivity(long foodItemId);

        void selectTab(int tabIndex);

        void onTabSelected();
    }

    private CallbackFoodHistory callback;
}
