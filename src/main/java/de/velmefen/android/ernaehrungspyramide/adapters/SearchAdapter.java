/*
 * Lists food entries as rows with an icon and a name, and narrows them with a case-insensitive
 * name search. It keeps two lists: mOriginalValues holds every entry loaded through addAll, and
 * mEntries holds the rows currently shown. The filter from getFilter builds a new list from
 * mOriginalValues and swaps it into mEntries, so a search never loses loaded entries. addAll and
 * clearAll always change both lists together.
 */
package de.velmefen.android.ernaehrungspyramide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Zeigt <code>FoodEntry</code>-Einträge an und filtert sie nach Namen.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {
    protected Context mContext;
    protected List<FoodEntry> mEntries;
    /**
     * This is the full set of loaded entries. The filter reads only this list, so each query runs
     * against everything loaded, not against the previous result.
     */
    protected List<FoodEntry> mOriginalValues; // Wird bei der Suche verwendet
    protected SearchFilter mFilter;

    public SearchAdapter(Context mContext) {
        this.mContext = mContext;
        mEntries = new ArrayList<>();
        mOriginalValues = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // The filter replaces mEntries with its result list, so the count follows the last
        // published filter.
        return mEntries == null ? 0 : mEntries.size();
    }

    @Override
    public FoodEntry getItem(int i) {
        return mEntries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id comes from the entry's own id, not from its position in the list.
        return mEntries.get(i).getId();
    }

    public void clearAll() {
        mEntries.clear();
        mOriginalValues.clear();
    }

    /**
     * This appends to both lists but does not notify observers or reapply the current filter.
     */
    public void addAll(List<FoodEntry> data) {
        mEntries.addAll(data);
        mOriginalValues.addAll(data);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;
        FoodEntry foodEntry = mEntries.get(i);

        // A null view means there is no row to recycle. The holder is created once for each
        // inflated row and stored as its tag, so later binds skip the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(R.layout.row_search_food, viewGroup, false);

            holder.ivImage = v.findViewById(R.id.iv_food_icon);
            holder.tvName = v.findViewById(R.id.tv_food_name);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            v = view;
        }

        // Image and name are set on every call, so a recycled row loses the content of its
        // previous position.
        Picasso.with(mContext).load(foodEntry.getImageOrPlaceholder()).into(holder.ivImage);
        holder.tvName.setText(foodEntry.getName());

        return v;

    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily and then reused, so all callers share one instance.
        if (mFilter == null) {
            mFilter = new SearchFilter();
        }
        return mFilter;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvName;
    }

    private class SearchFilter extends Filter {
        FoodEntryComparator comparator = new FoodEntryComparator();

        @Override
        protected FilterResults performFiltering(CharSequence str) {
            FilterResults results = new FilterResults();

            // Ohne Suchtext die komplette Originalliste anzeigen
            if (str == null || str.length() == 0) {
                // The copy keeps mEntries and mOriginalValues as separate objects; if they were
                // the same list, addAll would append each entry twice. This branch returns all
                // entries in stored order, including ones marked deleted.
                List<FoodEntry> normalValues = new ArrayList<FoodEntry>(mOriginalValues);
                results.values = normalValues;
                results.count = normalValues.size();
            } else {
                // Both the query and each name are lower-cased, so matching ignores case and finds
                // the query anywhere in the name. For example, "SAFT" matches "Apfelsaft".
                String lowerCaseQuery = str.toString().toLowerCase();

                // Anfrage mit dem Namen der FoodEntries vergleichen
                ArrayList<FoodEntry> filteredList = new ArrayList<>();
                for (FoodEntry entry : mOriginalValues) {
                    String name = entry.getName().toLowerCase();

                    // Entries marked deleted are dropped only here, when a query is present.
                    if (name.contains(lowerCaseQuery) && !entry.getMarkedDeleted()) {
                        filteredList.add(entry);
                    }
                }

                Collections.sort(filteredList, comparator);

                results.values = filteredList;
                results.count = filteredList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Whatever the filter produced replaces the displayed list in one step.
            mEntries = (List<FoodEntry>) results.values;

            // When nothing matches, observers are told the data is invalid instead of merely
            // changed.
            if (results.count > 0) {
                SearchAdapter.this.notifyDataSetChanged();
            } else {
                SearchAdapter.this.notifyDataSetInvalidated();
            }
        }

        class FoodEntryComparator implements Comparator<FoodEntry> {
            @Override
            public int compare(FoodEntry lhs, FoodEntry rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    }
}
