/*
 * Shows a grid of photo thumbnails from a list of file names, one cell per name. getView builds
 * each cell's path under "photos/thumb/" and takes the bitmap from the ImageKeeper cache when it
 * is there. On a miss it asks PhotoHelper to fetch the image with the BROADCAST_IMAGES_LOADED
 * action, and the cell stays blank. When that broadcast arrives, the activity calls
 * notifyDataSetChanged, which reruns getView and finds the cached bitmap.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvetor.rtxevent.utils.ImageKeeper;
import com.velvetor.rtxevent.utils.PhotoHelper;

import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private final List<String> thumbnails;
	
	static class ViewHolder {
		ImageView  thumbnail;
	}

	public PhotoListAdapter(Context context, List<String> thumbnails) {
		this.context = context;
		this.thumbnails = thumbnails;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A new row is inflated once and its ImageView kept in a ViewHolder tag. A recycled row
		// has its old bitmap cleared, so the previous photo does not show in the cell while this
		// one loads.
		if (rowView == null) {
			ViewHolder viewHolder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.photoentry, parent, false);
			viewHolder.thumbnail = rowView.findViewById(R.id.thumbnail);
			rowView.setTag(viewHolder);
		} else {
			((ViewHolder)rowView.getTag()).thumbnail.setImageBitmap(null);
		}	

		String path = "photos/thumb/" + thumbnails.get(position);
		System.out.println("Thumbnail path for photo = " + path);
		Bitmap bitmap = ImageKeeper.getInstance().getImageFromURL(path);
		if (bitmap == null) {
			// On a miss, PhotoHelper is called again each time getView runs for this position,
			// until the cache holds the bitmap.
			PhotoHelper.getInstance().getImageFromFirebase(Constants.BROADCAST_IMAGES_LOADED, path);
		} else {
			((ViewHolder)rowView.getTag()).thumbnail.setImageBitmap(bitmap);
		}
		return rowView;
	}

	public int getCount() {
		return thumbnails.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

}
