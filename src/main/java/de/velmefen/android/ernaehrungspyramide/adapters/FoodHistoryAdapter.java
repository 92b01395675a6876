/*
 * Backs the consumption history list, mixing food rows with headline rows that group them by time
 * of day. addAll takes entries and counts, per food, how often each was eaten. It then inserts a
 * headline entry (id -1, with the label as food name) before the first entry of each label.
 * mEntries holds rows plus headlines, while mOriginalValues holds only the real entries used for
 * the counts. Deleting a row removes it from the database through DataProvider and from both
 * lists, and a star toggles the food's favorite flag.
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

public class FoodHistoryAdapter extends BaseAdapter {

    private List<FoodHistoryEntry> mEntries;
    /**
     * Only real history entries, never headlines; consumption counts are computed from this list.
     */
    private List<FoodHistoryEntry> mOriginalValues;
    private BaseActivity mActivity;
    private NumberFormat nf = NumberFormat.getInstance();

    private PrettyTime prettyTime = new PrettyTime();

    public FoodHistoryAdapter(BaseActivity activity) {
        mActivity = activity;
        mEntries = new ArrayList<>();
        mOriginalValues = new ArrayList<>();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);
        nf.setMinimumIntegerDigits(1);
    }

    /**
     * Headline rows are marked by id -1 and get view type 1, so the list only hands a headline's
     * recycled view to a headline and a food row's to a food row.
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

        String dayTime;
        Map<String, Integer> headlinePositions = new HashMap<>();
        // Walks backwards so each label's map value ends up as its lowest index; for example
        // labels Morning, Morning, Noon at indices 0 to 2 give Morning→0 and Noon→2.
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            FoodHistoryEntry entry = mEntries.get(i);
            dayTime = Helper.getDayTimeTextForCal(mActivity, entry.getConsumedAt());
            headlinePositions.put(dayTime, i);
        }

        // Sorts labels by descending position, so headlines are inserted from the bottom up and
        // each insert leaves the lower positions still valid. Continuing the example, the Noon
        // headline goes in at 2, then Morning at 0, giving headline, Morning, Morning, headline,
        // Noon.
        Map<String, Integer> sortedHeadlinePositions = new TreeMap<>(new ValueComparator(headlinePositions));
        sortedHeadlinePositions.putAll(headlinePositions);

        for (Map.Entry<String, Integer> positionForHeadline : sortedHeadlinePositions.entrySet()) {
            mEntries.add(positionForHeadline.getValue(), createDummyHeadLineEntry(positionForHeadline.getKey()));
        }

        notifyDataSetChanged();
    }

    public void clearAll() {
        mEntries.clear();
        mOriginalValues.clear();
        notifyDataSetInvalidated();
    }

    /**
     * Counts from the end of the list backwards, so each entry gets the number of entries for the
     * same food at its index or later; for food ids 7, 3, 7 the counts become 2, 1, 1.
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
     * Inflates a new headline view on every call and ignores convertView.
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

        // Headlines take their label from the name of the placeholder food entry made in
        // createDummyHeadLineEntry.
        if (foodHistoryEntry.getId() == -1) {
            return getHeaderView(foodHistoryEntry.getAssociatedFoodEntry().getName(), convertView, parent);
        }

        String daysAgo = prettyTime.format(foodHistoryEntry.getConsumedAt());

        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.row_history, null);
            mHolder.ivDelete = convertView.findViewById(R.id.iv_delete_history);
            mHolder.ivImage = convertView.findViewById(R.id.iv_food_icon);
            mHolder.tvName = convertView.findViewById(R.id.tv_food_name);
            mHolder.tvSinceDays = convertView.findViewById(R.id.tv_since_x_days);
            mHolder.tvConsumedCount = convertView.findViewById(R.id.tv_x_time_in_last_7_days);
            mHolder.ivFavorite = convertView.findViewById(R.id.iv_favorite);

            // Bound once per inflated row; it reads the id from the tag set below on every bind,
            // so a recycled row deletes its current entry.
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

        // User-made foods load their image URI, or a placeholder; built-in foods resolve their
        // image name to a drawable id through Helper.
        if (foodHistoryEntry.getAssociatedFoodEntry().getUserGenerated()) {
            Uri imageUri = foodHistoryEntry.getAssociatedFoodEntry().getImageOrPlaceholder();
            Picasso.with(mActivity).load(imageUri).fit().centerInside().into(mHolder.ivImage);
        } else {
            int iconId = Helper.getIconDrawableId(mActivity, foodHistoryEntry.getAssociatedFoodEntry().getImage());
            Picasso.with(mActivity).load(iconId).fit().centerInside().into(mHolder.ivImage);
        }

        mHolder.ivDelete.setTag(foodHistoryEntry.getId());

        // nf prints at most one decimal and drops a trailing zero: portion 1.5 gives "1.5x " and
        // 2.0 gives "2x " before the food name.
        mHolder.tvName.setText(nf.format(foodHistoryEntry.getPortionSize()) + "x " + foodHistoryEntry.getAssociatedFoodEntry().getName());

        mHolder.tvSinceDays.setText(daysAgo);

        mHolder.tvConsumedCount.setText(mActivity.getString(R.string.count_consumed_since_arg, foodHistoryEntry.getConsumedCount()));

        final boolean favorite = foodHistoryEntry.getAssociatedFoodEntry().getFavorite();
        if (favorite) {
            Picasso.with(mActivity).load(R.drawable.ic_star_green).fit().centerInside().into(mHolder.ivFavorite);
        } else {
            Picasso.with(mActivity).load(R.drawable.ic_star_gray).fit().centerInside().into(mHolder.ivFavorite);
        }
        // Sends the negated flag read at bind time, then notifies the list so visible rows are
        // bound again.
        mHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataProvider.getInstance(mActivity).onSetFoodAsFavorite(foodHistoryEntry.getFoodEntryId(), !favorite);
                BadgeManager.checkFavorites(mActivity);
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

    /**
     * Looks up the entry by id in mEntries. Only the first match is removed from both lists, and
     * nothing changes when no entry has that id.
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
        ImageView ivFavorite;
    }

    /**
     * Orders labels by their positions in base, higher position first; base must hold every label
     * compared, since a missing one fails on unboxing.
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
