/*
 * Backs a list of favorite foods. Each row shows the food's image, name and total consumption
 * count, plus the date it was last eaten when one is known. Entries are kept in one list sorted by
 * name, filled through addAll and emptied through clearAll. Each row has a remove button that
 * unmarks the food as favorite through DataProvider and then asks the owning FoodFavoritesFragment
 * to reload, so the adapter itself never removes a row.
 */
package de.velmefen.android.ernaehrungspyramide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.FoodFavoritesFragment;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FoodFavoritesAdapter extends BaseAdapter {

    /**
     * Taken from the fragment when the adapter is built, so the fragment must be attached to an
     * activity by then.
     */
    protected final Context mContext;
    protected final FoodFavoritesFragment mFoodFavoritesFragment;
    protected List<FoodEntry> mEntries;
    /**
     * Medium-length date style in the default locale, used for the last-consumed date.
     */
    protected final DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
    protected final NumberFormat nf = NumberFormat.getInstance();

    protected FavoritesComparator favoritesComparator = new FavoritesComparator();

    public FoodFavoritesAdapter(FoodFavoritesFragment frag) {
        mFoodFavoritesFragment = frag;
        mContext = frag.getActivity();
        mEntries = new ArrayList<>();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);
        nf.setMinimumIntegerDigits(1);
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public FoodEntry getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mEntries.get(position).getId();
    }

    /**
     * Appends and then re-sorts the whole list by name, so rows from several calls interleave
     * rather than staying in call order.
     */
    public void addAll(List<FoodEntry> entries) {
        mEntries.addAll(entries);
        Collections.sort(mEntries, favoritesComparator);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the view; a following addAll sends the change
     * notification.
     */
    public void clearAll() {
        mEntries.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        final FoodEntry foodEntry = mEntries.get(position);

        // Inflates a row and caches its child views in a ViewHolder stored as the row's tag;
        // recycled rows reuse that holder instead of looking the views up again.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_favorites, parent, false);
            mHolder.ivImage = convertView.findViewById(R.id.iv_food_icon);
            mHolder.tvName = convertView.findViewById(R.id.tv_food_name);
            mHolder.tvTotalCount = convertView.findViewById(R.id.tv_total_count);
            mHolder.tvLastConsumedText = convertView.findViewById(R.id.tv_last_consumed_on);
            mHolder.tvLastConsumedDate = convertView.findViewById(R.id.tv_last_consumed_date);
            mHolder.ivRemoveFav = convertView.findViewById(R.id.iv_btn_remove_fav);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Picasso.with(mContext).load(foodEntry.getImageOrPlaceholder()).fit().centerInside().into(mHolder.ivImage);

        mHolder.tvName.setText(foodEntry.getName());
        mHolder.tvTotalCount.setText(mContext.getString(R.string.total_times_arg, foodEntry.getConsumedTotalCount()));

        Date lastConsumedAt = foodEntry.getLastConsumedAt();
        // INVISIBLE rather than GONE keeps the row height the same whether or not a last-consumed
        // date exists.
        if (lastConsumedAt != null) {
            mHolder.tvLastConsumedText.setVisibility(View.VISIBLE);
            mHolder.tvLastConsumedDate.setVisibility(View.VISIBLE);
            mHolder.tvLastConsumedDate.setText(df.format(lastConsumedAt));
        } else {
            mHolder.tvLastConsumedText.setVisibility(View.INVISIBLE);
            mHolder.tvLastConsumedDate.setVisibility(View.INVISIBLE);
        }

        // The entry id travels in the button's tag as a boxed Long, which the click handler
        // unboxes; a fresh listener is bound on every call, so a recycled row always acts on its
        // current entry.
        mHolder.ivRemoveFav.setTag(foodEntry.getId());
        mHolder.ivRemoveFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long idToNonFavor = (long) v.getTag();
                DataProvider.getInstance(mContext).onSetFoodAsFavorite(idToNonFavor, false);
                mFoodFavoritesFragment.refreshFavorites();
            }
        });


        return convertView;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvName;

        TextView tvTotalCount;
        TextView tvLastConsumedText;
        TextView tvLastConsumedDate;

        ImageView ivRemoveFav;
    }

    /**
     * Orders by String.compareTo on names, which is case-sensitive: for example "Banana" sorts
     * before "apple" because uppercase letters have lower char values.
     */
    class FavoritesComparator implements Comparator<FoodEntry> {

        @Override
        public int compare(FoodEntry foodEntry1, FoodEntry foodEntry2) {
            return foodEntry1.getName().compareTo(foodEntry2.getName());
        }
    }


}
