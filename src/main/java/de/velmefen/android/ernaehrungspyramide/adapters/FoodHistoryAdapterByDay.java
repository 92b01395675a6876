/*
 * Backs a history list grouped by calendar day. Each food row shows image, portion and name, how
 * long ago it was eaten and a per-food count, and a locale-formatted date headline precedes the
 * first row of each day. addAll fills both lists, computes the counts over the real entries and
 * inserts headline entries with id -1. setDeleteMode shows or hides the delete button on every
 * row. Deleting removes the entry through DataProvider and from both lists, and the star flips the
 * food's favorite flag.
 */
package de.velmefen.android.ernaehrungspyramide.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ocpsoft.prettytime.PrettyTime;

public class FoodHistoryAdapterByDay extends BaseAdapter {

    private List<FoodHistoryEntry> mEntries;
    private List<FoodHistoryEntry> mOriginalValues;
    private BaseActivity mActivity;
    /**
     * Read on each bind; when false the delete button is GONE so it takes no row space.
     */
    private boolean deleteMode;
    private NumberFormat nf = NumberFormat.getInstance();
    private PrettyTime prettyTime = new PrettyTime();

    public FoodHistoryAdapterByDay(BaseActivity activity) {
        mActivity = activity;
        mEntries = new ArrayList<>();
        mOriginalValues = new ArrayList<>();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);
        nf.setMinimumIntegerDigits(1);
    }

    /**
     * Notifies the list so rows already on screen are bound again with the new button visibility.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    /**
     * Id -1 marks a headline, which gets view type 1 and is disabled through isEnabled;
     * areAllItemsEnabled returning false lets the list honour that.
     */
    @Override
    public int getItemViewType(int position) {
        FoodHistoryEntry entry = mEntries.get(position);
        return entry.getId() == -1 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public FoodHistoryEntry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mEntries.get(position).getId();
    }


    public void addAll(List<FoodHistoryEntry> entries) {

        mEntries.addAll(entries);
        mOriginalValues.addAll(entries);

        calculateConsumedTimesForFood();

        String dateText;
        Map<String, Integer> headlinePositions = new HashMap<>();
        // The reverse walk leaves each date label mapped to its lowest index, so a day's headline
        // lands above its first row, provided one day's entries sit next to each other.
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            FoodHistoryEntry entry = mEntries.get(i);
            dateText = Helper.formatDateToLocale(mActivity.getApplicationContext(), entry.getConsumedAt());
            headlinePositions.put(dateText, i);
        }

        // Descending position order matters: inserting the later headline first keeps earlier
        // indices unshifted. With day A at 0 to 1 and day B at 2, the B headline goes in at 2 and
        // then A's at 0, giving A, a, a, B, b.
        Map<String, Integer> sortedHeadlinePositions = new TreeMap<>(new ValueComparator(headlinePositions));
        sortedHeadlinePositions.putAll(headlinePositions);

        for (Map.Entry<String, Integer> positionForHeadline : sortedHeadlinePositions.entrySet()) {
            mEntries.add(positionForHeadline.getValue(), createDummyHeadLineEntry(positionForHeadline.getKey()));
        }

        notifyDataSetChanged();
    }

    /**
     * Uses notifyDataSetInvalidated rather than notifyDataSetChanged, telling the list the old
     * data is gone.
     */
    public void clearAll() {
        mEntries.clear();
        mOriginalValues.clear();
        notifyDataSetInvalidated();
    }

    /**
     * Each real entry gets the number of entries for its food at its own index or later; with food
     * ids 4, 4, 4 the counts become 3, 2, 1.
     */
    protected void calculateConsumedTimesForFood() {
        Map<Long, Integer> foodConsumedTotalCount = new HashMap<>();
        for (int i = mOriginalValues.size() - 1; i >= 0; i--) {
            FoodHistoryEntry history = mOriginalValues.get(i);
            Long foodId = history.getFoodEntryId();
            Integer foodIdCount = foodConsumedTotalCount.get(foodId);
            foodIdCount = foodIdCount == null ? 1 : foodIdCount + 1;
            foodConsumedTotalCount.put(foodId, foodIdCount);
            history.setConsumedCount(foodIdCount);
        }
    }

    /**
     * Always inflates a fresh headline row, so convertView is not reused for headlines.
     */
    public View getHeaderView(String headLine, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(mActivity).inflate(R.layout.row_daytime, parent, false);
        TextView tvTimeHeadline = convertView.findViewById(R.id.tv_daytime);
        tvTimeHeadline.setText(headLine);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        final FoodHistoryEntry foodHistoryEntry = mEntries.get(position);

        if (foodHistoryEntry.getId() == -1) {
            return getHeaderView(foodHistoryEntry.getAssociatedFoodEntry().getName(), convertView, parent);
        }

        String daysAgo = prettyTime.format(foodHistoryEntry.getConsumedAt());

        // Holder views are looked up only when a row is first inflated; a recycled row takes them
        // from its tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.row_history, null);
            mHolder.ivDelete = convertView.findViewById(R.id.iv_delete_history);
            mHolder.ivImage = convertView.findViewById(R.id.iv_food_icon);
            mHolder.tvName = convertView.findViewById(R.id.tv_food_name);
            mHolder.tvSinceDays = convertView.findViewById(R.id.tv_since_x_days);
            mHolder.tvConsumedCount = convertView.findViewById(R.id.tv_x_time_in_last_7_days);

            //favorites star
            mHolder.ivFavorite = convertView.findViewById(R.id.iv_favorite);
            // Attached once per row, but it reads the entry id from the tag refreshed on each
            // bind, so it deletes whichever entry the row shows now.
            mHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long entryToDelete = (Long) v.getTag();
                    DataProvider.getInstance(mActivity).deleteFoodFromHistory(entryToDelete);
                    removeFromLists(entryToDelete);
                }
            });

            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // rebound on every call so a recycled row toggles its current entry
        mHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the favorite flag at click time, not bind time, and then notifies the list
                // so the star is redrawn.
                final boolean favorite = foodHistoryEntry.getAssociatedFoodEntry().getFavorite();
                DataProvider.getInstance(mActivity).onSetFoodAsFavorite(foodHistoryEntry.getFoodEntryId(), !favorite);
                BadgeManager.checkFavorites(mActivity);
                notifyDataSetChanged();
            }
        });

        if (foodHistoryEntry.getAssociatedFoodEntry().getFavorite()) {
            Picasso.with(mActivity).load(R.drawable.ic_star_green).fit().centerInside().into(mHolder.ivFavorite);
        } else {
            Picasso.with(mActivity).load(R.drawable.ic_star_gray).fit().centerInside().into(mHolder.ivFavorite);
        }

        // Both branches load getImageOrPlaceholder, so built-in and user foods take their picture
        // the same way.
        if (foodHistoryEntry.getAssociatedFoodEntry().getUserGenerated()) {
            Uri imageUri = foodHistoryEntry.getAssociatedFoodEntry().getImageOrPlaceholder();
            Picasso.with(mActivity).load(imageUri).fit().centerInside().into(mHolder.ivImage);
        } else {
            Picasso.with(mActivity).load(foodHistoryEntry.getAssociatedFoodEntry().getImageOrPlaceholder()).fit().centerInside().into(mHolder.ivImage);
        }

        mHolder.ivDelete.setTag(foodHistoryEntry.getId());

        mHolder.ivDelete.setVisibility(deleteMode ? View.VISIBLE : View.GONE);

        // Portion is printed with at most one decimal: 0.5 reads "0.5x " and 3.0 reads "3x ".
        mHolder.tvName.setText(nf.format(foodHistoryEntry.getPortionSize()) + "x " + foodHistoryEntry.getAssociatedFoodEntry().getName());

        mHolder.tvSinceDays.setText(daysAgo);

        // Shows the per-food count computed in addAll.
        mHolder.tvConsumedCount.setText(mActivity.getString(R.string.count_consumed_since_arg, foodHistoryEntry.getConsumedCount()));

        return convertView;
    }

    /**
     * Removes the first entry with the given id from mEntries and mOriginalValues, and notifies
     * only when one was found.
     */
    private void removeFromLists(Long idToDelete) {
        FoodHistoryEntry oldToDelete = null;
        for (FoodHistoryEntry history : mEntries) {
            if (history.getId().equals(idToDelete)) {
                oldToDelete = history;
                break;
            }
        }

        if (oldToDelete != null) {
            mEntries.remove(oldToDelete);
            mOriginalValues.remove(oldToDelete);
            notifyDataSetChanged();
        }

    }

    private FoodHistoryEntry createDummyHeadLineEntry(String headLine) {
        FoodEntry foodEntry = new FoodEntry();
        foodEntry.setName(headLine);
        FoodHistoryEntry headHistoryEntry = new FoodHistoryEntry(-1L);
        headHistoryEntry.setAssociatedFoodEntry(foodEntry);
        return headHistoryEntry;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvSinceDays;
        TextView tvConsumedCount;
        ImageView ivDelete;

        //favorites star
        ImageView ivFavorite;
    }

    /**
     * Gives the label with the larger position a negative result, so iteration runs from the
     * bottom headline upward; a label absent from base makes the unboxing in compare throw.
     */
    class ValueComparator implements Comparator<String> {

        Map<String, Integer> base;

        public ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }

        @Override
        public int compare(String s, String s2) {
            if (base.get(s) >= base.get(s2)) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
