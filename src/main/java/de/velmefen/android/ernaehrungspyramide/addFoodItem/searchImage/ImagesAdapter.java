/*
 * Feeds the grid one square image per Link, loading each URL with Picasso scaled to fill the cell.
 * Each cell view carries an ImageViewHolder in its tag, which caches the image view and records
 * the URL being shown. The activity's click handler reads that URL from the tapped view. The list
 * can be replaced or emptied, and each change calls notifyDataSetChanged so the grid redraws.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.extendedViews.SquareImageView;
import de.velmefen.android.ernaehrungspyramide.pojos.Link;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends BaseAdapter {

    /**
     * Kept in a recycled cell's tag; imageUrl is overwritten on every bind, so it matches the
     * position currently shown.
     */
    class ImageViewHolder {
        public SquareImageView imageView;
        public String imageUrl;
    }

    private static final String TAG = "ImagesAdapter";

    /**
     * Must be an Activity, because getView casts it to get a layout inflater.
     */
    private Context context;
    private List<Link> list;

    public ImagesAdapter(Context context, List<Link> list) {
        this.list = new ArrayList<>();
        this.context = context;
        this.list = list;
    }

    public void updateItems(List<Link> list) {
        // Keeps the given list by reference and does not copy it.
        this.list = list;
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        // Empties the list object held here, which is the one most recently passed in.
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The grid hands back recycled cells; a new cell is inflated only when it has none to
        // offer.
        if (convertView == null)
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.gallery_grid_view_item, parent, false);

        ImageViewHolder holder = (ImageViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ImageViewHolder();
            holder.imageView = convertView.findViewById(R.id.squareImageView);
            convertView.setTag(holder);
        }
        String url = list.get(position).getLink();
        holder.imageUrl = url;
        // fit() waits for the view's measured size and resizes to it; centerCrop then fills the
        // square and crops whatever overflows.
        Picasso.with(context.getApplicationContext())
                .load(url)
                .fit()
                .centerCrop()
                .into(holder.imageView);

        return convertView;
    }
}
