/*
 * Shows the user's favorite foods in a ListView that has a non-selectable footer holding two add
 * buttons. The list is reloaded from DataProvider when the view is created, on every resume, and
 * after any activity result. Both add buttons open AddActivity with the favorite flag set. Tapping
 * a row asks the host to show details through CallbackFavorites, which the host must implement
 * because onAttach casts to it. If an entry is marked deleted, a confirmation dialog comes first;
 * confirming clears the mark and saves the entry before details open.
 */
package de.velmefen.android.ernaehrungspyramide.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.adapters.FoodFavoritesAdapter;
import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddActivity;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;

import java.util.List;

/**
 * Shows the favorite foods.
 */
public class FoodFavoritesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvFood;
    private List<FoodEntry> foodEntries;
    private Button btnAddFav;
    private View addFavsFooterView;

    private FoodFavoritesAdapter favoritesAdapter;

    private static final int REQUEST_ADD_FAVORITE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // Inflated without a parent because the ListView attaches it as a footer in onViewCreated,
        // so it must exist before that call.
        addFavsFooterView = inflater.inflate(R.layout.footer_add_fav, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both footer buttons share this fragment's onClick, which tells them apart by view id.
        btnAddFav = addFavsFooterView.findViewById(R.id.btn_add_fav);
        btnAddFav.setOnClickListener(this);

        addFavsFooterView.findViewById(R.id.btn_add_fav2).setOnClickListener(this);

        lvFood = view.findViewById(R.id.listViewImages);
        lvFood.setChoiceMode(ListView.CHOICE_MODE_NONE);
        lvFood.setOnItemClickListener(this);

        // The footer is added before setAdapter, so the ListView wraps the adapter. It is not
        // selectable, so taps on it never reach onItemClick; only its buttons react.
        lvFood.addFooterView(addFavsFooterView, null, false);

        // The adapter receives this fragment and starts empty; refreshFavorites fills it right
        // after it is attached.
        favoritesAdapter = new FoodFavoritesAdapter(this);
        lvFood.setAdapter(favoritesAdapter);

        refreshFavorites();
    }

    /**
     * Reads favorites synchronously and replaces the adapter's contents. It needs favoritesAdapter
     * to be set, so it only works once onViewCreated has run.
     */
    public void refreshFavorites() {
        updateUI(DataProvider.getInstance(getActivity()).onGetFoodFavorites());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has already loaded once, so the first display loads twice; this call picks
        // up changes made in other screens.
        refreshFavorites();
    }

    /**
     * Clearing before adding keeps the adapter equal to the new list instead of appending
     * duplicates.
     */
    private void updateUI(List<FoodEntry> foodEntries) {
        this.foodEntries = foodEntries;
        favoritesAdapter.clearAll();
        favoritesAdapter.addAll(this.foodEntries);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_fav || v.getId() == R.id.btn_add_fav2) {
            Intent intent = new Intent(this.getActivity(), AddActivity.class);
            intent.putExtra(AddActivity.INTENT_EXTRA_IS_FAV, true);
            // The request code is not checked on return; onActivityResult reloads for any code.
            startActivityForResult(intent, REQUEST_ADD_FAVORITE);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host activity does not implement
        // CallbackFavorites.
        callback = (CallbackFavorites) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding the old activity.
        callback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* Updates favorites. */
        refreshFavorites();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.listViewImages) {
            // Position is taken directly as an adapter index; the footer is not selectable, so only
            // favorite rows get here.
            final FoodEntry foodEntry = favoritesAdapter.getItem(position);
            if (!foodEntry.getMarkedDeleted()) {
                /* Food is not deleted. */
                callback.showFoodDetailActivity(foodEntry.getId());
            } else {
                /* Deleted food: ask before showing it. */
                String updateRemovedText = getString(R.string.product_by_update_removed);
                // User-created entries get the user-removed text; every other deleted entry gets
                // the update-removed text.
                String deletedText = foodEntry.getUserGenerated() ? getString(R.string.product_by_user_removed) : updateRemovedText;

                new MaterialDialog.Builder(getActivity())
                        .content(deletedText)
                        .positiveText(android.R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                /* Bypass deletion and show detail activity. */
                                foodEntry.setMarkedDeleted(false);
                                // The cleared flag is saved before navigating, so the entry no
                                // longer counts as deleted once the detail screen opens.
                                DataProvider.getInstance(getActivity()).updateFoodEntry(foodEntry);
                                callback.showFoodDetailActivity(foodEntry.getId());
                            }
                        })
                        .negativeText(android.R.string.cancel)
                        .show();
            }
        }
    }

    public interface CallbackFavorites {
        void showFoodDetailActivity(long foodItemId);

        void selectTab(int index);
    }

    private CallbackFavorites callback;

}
