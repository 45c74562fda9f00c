/*
 * Backs a searchable list of places, showing each one's name, summary and image in a row. It keeps
 * two lists. allPOI is the caller's list and is only read here. listOfPOI is a private copy that
 * getView, getCount, getItem and getItemId all read. PlaceFilter matches typed text against
 * allPOI, and publishResults rewrites listOfPOI with the matches before notifying the list to
 * redraw.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvetor.rtxevent.model.POI;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends ArrayAdapter<POI> implements Filterable {
	private Context context;
	private LayoutInflater mInflater;
	private List<POI> listOfPOI;
	private List<POI> allPOI;
	private Filter placeFilter;
	
	static class ViewHolder {
	TextView title;
	TextView name;
	ImageView imageView;
	}
	
	public PlacesAdapter(Context context, List<POI> places, boolean sort) {
		// The parent ArrayAdapter gets the same list, but every lookup overridden here reads
		// listOfPOI instead.
		super(context, R.layout.eventdetail, R.id.name, places);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must be a copy, because publishResults clears listOfPOI; clearing the caller's list
		// itself would also empty allPOI and leave nothing to filter.
		listOfPOI = new ArrayList<POI>();
		listOfPOI.addAll(places);
		allPOI = places;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		POI place = listOfPOI.get(position);
		
		// Rows are inflated and coloured once. Recycled rows keep their colours and only get new
		// text and a new image.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.personcell, parent, false);
			viewHolder.title = rowView.findViewById(R.id.title);
			viewHolder.name = rowView.findViewById(R.id.name);
			viewHolder.imageView = rowView.findViewById(R.id.personimage);
			viewHolder.name.setTextColor(Color.parseColor(Constants.BLUE_TEXT_COLOUR));
			viewHolder.title.setTextColor(Color.WHITE);
			rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
		}
		
		 ViewHolder holder = (ViewHolder) rowView.getTag();
		 holder.name.setText(place.name);
		 // Renders the name as HTML, replacing the plain text set just above.
		 holder.name.setText(Html.fromHtml(place.name));
		 holder.title.setText(place.summary);
		 Utilities.setPlaceImage(place, holder.imageView, context);
		 return rowView;
		}
	
	public int getCount() {
		return listOfPOI.size();
	}
	
	public POI getItem(int position) {
	return listOfPOI.get(position);
	}
	
	public long getItemId(int position) {
		POI place = listOfPOI.get(position);
	// The row id comes from the place rather than its position, so it follows the place when
	// filtering moves it.
	return place.hashCode();
	}
	
	private class PlaceFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty or null query returns every place. Otherwise a place matches when its name
			// or summary contains the text, ignoring case; for example, "port" matches "Airport
			// Hotel".
			if (constraint == null || constraint.length() == 0) {
				results.values = allPOI;
				results.count = allPOI.size();
			} else {
				List<POI> fPlaceList = new ArrayList<POI>();
				for (POI place : allPOI) {
					if (place.name.toUpperCase().contains(constraint.toString().toUpperCase()) || place.summary.toUpperCase().contains(constraint.toString().toUpperCase())) {
						fPlaceList.add(place);
					}
				}
				results.values = fPlaceList;
				results.count = fPlaceList.size();
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
		// With no matches the shown list is emptied; otherwise its contents are replaced. For an
		// empty query the values are allPOI itself, so listOfPOI becomes a full copy again.
		if (results.count == 0) {
			listOfPOI.clear();
			notifyDataSetChanged();
		} else {
			listOfPOI.clear();
			listOfPOI.addAll((List<POI>)results.values);
			notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public Filter getFilter() {
	// A single filter is created on first use and reused afterwards.
	if (placeFilter == null)
		placeFilter = new PlaceFilter();
		return placeFilter;
	}
	
}
