/*
 * Shows food entries ranked by how often each was consumed, with icon, name, total count and the
 * date it was last consumed. addAll merges new entries into one list, re-sorts it with
 * TopFoodComparator so the highest count comes first, and notifies observers. getView then binds
 * each row through a ViewHolder cached on recycled views. The date format uses the default locale
 * in effect when the adapter is built.
 */
package de.velmefen.android.ernaehrungspyramide.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TopFoodCheckinsAdapter extends BaseAdapter {
    protected final Activity mActivity;
    protected List<FoodEntry> mEntries;
    protected TopFoodComparator topFoodComparator = new TopFoodComparator();

    /**
     * The medium-length date format is created once per adapter, so each row reuses it instead of
     * building a new one.
     */
    protected final DateFormat df = SimpleDateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
    protected final NumberFormat nf = NumberFormat.getInstance();

    public TopFoodCheckinsAdapter(Activity activity) {
        mActivity = activity;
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
    public FoodEntry getItem(int i) {
        return mEntries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mEntries.get(i).getId();
    }

    public void addAll(List<FoodEntry> data) {
        mEntries.addAll(data);
        // Sorting after every append re-ranks the whole list, so a later batch merges into the
        // ranking rather than sitting below it. Collections.sort is stable, so entries with equal
        // counts keep their insertion order.
        Collections.sort(mEntries, topFoodComparator);
        notifyDataSetChanged();
    }

    public void clearAll() {
        // Unlike addAll, this does not notify observers. The displayed rows update at the next
        // notification, for example from addAll.
        mEntries.clear();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v;
        ViewHolder holder;
        FoodEntry entry = mEntries.get(i);

        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            v = inflater.inflate(R.layout.row_top25, viewGroup, false);

            holder.ivImage = v.findViewById(R.id.iv_food_icon);
            holder.tvName = v.findViewById(R.id.tv_food_name);
            holder.tvTotalCount = v.findViewById(R.id.tv_total_count);
            holder.tvLastConsumedText = v.findViewById(R.id.tv_last_consumed_on);
            holder.tvLastConsumedDate = v.findViewById(R.id.tv_last_consumed_date);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            v = view;
        }

        // fit() scales the image to the ImageView's measured size, and centerInside keeps the
        // whole image visible without cropping.
        Picasso.with(mActivity).load(entry.getImageOrPlaceholder()).fit().centerInside().into(holder.ivImage);
        holder.tvName.setText(entry.getName());
        // The count is passed as the format argument of the total_times_arg string resource.
        holder.tvTotalCount.setText(mActivity.getString(R.string.total_times_arg, entry.getConsumedTotalCount()));

        Date lastConsumedAt = entry.getLastConsumedAt();

        // Both views are reset on every bind, because a recycled row may come from an entry that
        // had a date.
        if (lastConsumedAt != null) {
            holder.tvLastConsumedText.setVisibility(View.VISIBLE);
            holder.tvLastConsumedDate.setVisibility(View.VISIBLE);
            holder.tvLastConsumedDate.setText(df.format(lastConsumedAt));
        } else {
            // INVISIBLE statt GONE, damit der Platz im Layout erhalten bleibt
            holder.tvLastConsumedText.setVisibility(View.INVISIBLE);
            holder.tvLastConsumedDate.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvName, tvTotalCount, tvLastConsumedText, tvLastConsumedDate;
    }

    class TopFoodComparator implements Comparator<FoodEntry> {
        @Override
        public int compare(FoodEntry lhs, FoodEntry rhs) {
            // Orders by total count, highest first. For lhs 3 and rhs 7, 7 > 3 returns 1, so the
            // entry with 7 sorts ahead. A null on either side compares as equal.
            if (rhs == null || lhs == null)
                return 0;
            else if (rhs.getConsumedTotalCount() > lhs.getConsumedTotalCount())
                return 1;
            else if (rhs.getConsumedTotalCount() < lhs.getConsumedTotalCount())
                return -1;
            else
                return 0;
        }
    }
}
