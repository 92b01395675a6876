/*
 * Feeds a grid with badge tiles from an in-memory list of BadgeEntry objects. addAll replaces that
 * list. getView turns each entry into a recycled tile whose image Picasso loads from a drawable
 * looked up by the badge's image name, and it shows an overlay on badges that are not activated.
 * isEnabled and areAllItemsEnabled use the same activated flag so that inactive tiles cannot be
 * clicked.
 */
package de.velmefen.android.ernaehrungspyramide.badges;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the badge gallery.
 */
public class BadgeAdapter extends BaseAdapter {

    /**
     * This is the adapter's own copy backing every position-based method; it starts empty, so
     * getCount is 0 until the first addAll.
     */
    private List<BadgeEntry> mBadgeList = new ArrayList<>();
    private Activity mActivity;

    public BadgeAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Clears and refills the list instead of keeping the caller's list, so later edits to that
     * list don't reach the grid; it does not notify the view, so callers must follow it with
     * notifyDataSetChanged.
     */
    public void addAll(List<BadgeEntry> badges) {
        mBadgeList.clear();
        mBadgeList.addAll(badges);
    }

    @Override
    public int getCount() {
        return mBadgeList.size();
    }

    @Override
    public BadgeEntry getItem(int position) {
        return mBadgeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mBadgeList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BadgeEntry badge = mBadgeList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_album_grid, null);
        }

        // A recycled view already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated tile.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ViewHolder();
            vh.ivBadge = convertView.findViewById(R.id.iv_badge);
            vh.ivOutline = convertView.findViewById(R.id.iv_badge_outline);
            vh.ivInactive = convertView.findViewById(R.id.iv_inactive);
            convertView.setTag(vh);
        }
        int badgeResId = Helper.getBadgeDrawableId(mActivity, badge.getImageName());
        Picasso.with(mActivity).load(badgeResId).into(vh.ivBadge);

        // Both branches set the visibility because a recycled tile keeps whatever overlay state
        // its previous badge left.
        if (!badge.getActivated()) {
            vh.ivInactive.setVisibility(View.VISIBLE);
        } else {
            vh.ivInactive.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return mBadgeList.get(position).getActivated();
    }

    /**
     * Returning false makes the grid ask isEnabled for each position instead of treating every
     * tile as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    class ViewHolder {
        ImageView ivBadge;
        ImageView ivOutline;
        ImageView ivInactive;
    }
}
