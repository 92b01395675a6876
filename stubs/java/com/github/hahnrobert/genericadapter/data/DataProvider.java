// Stand-in for the GenericAdapter library (com.github.hahnrobert.genericadapter), which is not
// served; this holds only what the app calls.
package com.github.hahnrobert.genericadapter.data;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items of a {@link com.github.hahnrobert.genericadapter.GenericListAdapter}, in row order.
 * Adding items tells the adapter that its data changed.
 */
public class DataProvider {

    private final List<Object> items = new ArrayList<>();
    private final BaseAdapter adapter;

    public DataProvider(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void addItem(Object item) {
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public void addItems(Collection<?> newItems) {
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }
}
