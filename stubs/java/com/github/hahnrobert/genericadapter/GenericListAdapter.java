// Stand-in for the GenericAdapter library (com.github.hahnrobert.genericadapter), which is not
// served; this holds only what the app calls.
package com.github.hahnrobert.genericadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.hahnrobert.genericadapter.core.ViewHolder;
import com.github.hahnrobert.genericadapter.data.DataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that shows each item with the row layout registered for the item's class.
 * Register every class before the adapter is set on its list, as the list reads the number of
 * view types only then.
 */
public class GenericListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final DataProvider dataProvider = new DataProvider(this);
    /** The index of a registration is the view type of its rows. */
    private final List<ViewType<?>> viewTypes = new ArrayList<>();

    public GenericListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Shows items of exactly itemClass with layoutResId, filled by the callback; a null callback
     * shows the layout as it is.
     */
    public <T> void registerView(int layoutResId, Class<T> itemClass, IViewTypeCallback<T> callback) {
        viewTypes.add(new ViewType<>(layoutResId, itemClass, callback));
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public int getCount() {
        return dataProvider.getCount();
    }

    @Override
    public Object getItem(int position) {
        return dataProvider.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> itemClass = getItem(position).getClass();
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i).itemClass == itemClass) {
                return i;
            }
        }
        throw new IllegalStateException("No view registered for " + itemClass.getName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewType<?> viewType = viewTypes.get(getItemViewType(position));
        // The list only hands back rows of the same view type.
        if (convertView == null) {
            convertView = inflater.inflate(viewType.layoutResId, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        viewType.fill(getItem(position), position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private static class ViewType<T> {
        final int layoutResId;
        final Class<T> itemClass;
        final IViewTypeCallback<T> callback;

        ViewType(int layoutResId, Class<T> itemClass, IViewTypeCallback<T> callback) {
            this.layoutResId = layoutResId;
            this.itemClass = itemClass;
            this.callback = callback;
        }

        void fill(Object item, int position, ViewHolder holder) {
            if (callback != null) {
                callback.fillView(itemClass.cast(item), position, holder);
            }
        }
    }
}
