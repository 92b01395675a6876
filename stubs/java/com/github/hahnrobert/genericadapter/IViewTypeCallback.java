// Stand-in for the GenericAdapter library (com.github.hahnrobert.genericadapter), which is not
// served; this holds only what the app calls.
package com.github.hahnrobert.genericadapter;

import com.github.hahnrobert.genericadapter.core.ViewHolder;

/**
 * Fills the row of one item class, see {@link GenericListAdapter#registerView}.
 */
public interface IViewTypeCallback<T> {
    void fillView(T item, int position, ViewHolder holder);
}
