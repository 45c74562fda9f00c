/*
 * Supplies the rows of the store item grid, one per StoreItem: a thumbnail, the description, the
 * price with its type, and a heart when the item is on the wishlist. getView reads each thumbnail
 * from local storage. When the file is missing, it asks the shared DownloadFireBase instance for
 * it once per item, and the owning activity refreshes the grid when downloads finish so the row is
 * redrawn from the file.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.StoreItem;
import com.velvetor.rtxevent.utils.DownloadFireBase;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class StoreItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private DownloadFireBase firebaseEngine;
    /**
     * The same list the activity holds; getCount and getView read from it by position.
     */
    private final List<StoreItem> storeItems;

    public StoreItemAdapter(Context context, List<StoreItem> storeItems, DownloadFireBase firebaseEngine) {
        this.context = context;
        this.storeItems = storeItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.firebaseEngine = firebaseEngine;

    }

    @Override
    public int getCount() {
        return storeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {

        ImageView thumbnail;
        TextView  description;
        TextView  price;
        ImageView heart;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        View rowView = convertView;
        // Rows are recycled. A new row caches its child views in a ViewHolder stored as its tag,
        // and a reused row gets that holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.storeitementry, parent, false);
            holder.thumbnail = rowView.findViewById(R.id.thumbnail);
            holder.description = rowView.findViewById(R.id.description);
            holder.price = rowView.findViewById(R.id.price);
            holder.heart = rowView.findViewById(R.id.heart);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
            // Clears the previous item's picture so a recycled row does not show it while this
            // item's image is still missing.
            holder.thumbnail.setImageBitmap(null);
        }

        String thumbnailPath = "storeimages" + "/" + storeItems.get(position).imageName;

        System.out.println("Thumbnail path for photo = " + thumbnailPath);

        String imagePath = "store" + "/" + storeItems.get(position).imageName;
        Bitmap bmp = Utilities.getImageFromFile(imagePath, context);

        // Request the image once if it is not cached locally yet
        if(bmp == null && !storeItems.get(position).imageRequested) {
            storeItems.get(position).imageRequested = true;
           firebaseEngine.downloadFile(storeItems.get(position).imageName, false, "store");
        } else {
            holder.thumbnail.setImageBitmap(bmp);
        }

        holder.description.setText(storeItems.get(position).description);
        // For example, price 20 and type "Cash" render as "20 - Cash".
        holder.price.setText(storeItems.get(position).price + " - " + storeItems.get(position).type);

        if(DataModel.getInstance().isStoreItemOnWishlist(storeItems.get(position).ID, context)) {
            holder.heart.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the heart's space, so the row lays out the same
            // either way.
            holder.heart.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
