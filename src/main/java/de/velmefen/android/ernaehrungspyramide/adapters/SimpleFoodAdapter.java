/*
 * Binds list data through SimpleAdapter but reports every row as disabled, so rows only display
 * data and don't react to clicks or selection.
 */
package de.velmefen.android.ernaehrungspyramide.adapters;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class SimpleFoodAdapter extends SimpleAdapter {
    // Alle List-Items sind deaktiviert
    public SimpleFoodAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
