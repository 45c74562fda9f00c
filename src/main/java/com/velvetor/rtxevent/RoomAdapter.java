/*
 * Shows rooms in a searchable list, each row with the room name rendered from HTML, its location
 * and a fixed room icon. The adapter keeps two lists: allRoom refers to the list passed in and is
 * the source for every search, while listOfRoom is its own copy holding the rows currently shown.
 * RoomFilter builds a match list in performFiltering, and publishResults copies it into listOfRoom
 * and notifies the view. getView, getCount, getItem and getItemId therefore all read the filtered
 * rows, not the list given to the superclass.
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

import com.velvetor.rtxevent.model.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends ArrayAdapter<Room> implements Filterable
{
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Search source; it is not copied, so changes to the caller's list show up in later searches.
	 */
	private List<Room> allRoom;
	private List<Room> listOfRoom;
	
	// RoomAdapter
	public RoomAdapter(Context context, List<Room> rooms, boolean podcast) {
		super(context, R.layout.eventdetail, R.id.name, rooms);
		this.context = context;

		mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Copied so that clearing it during filtering leaves the caller's list and allRoom
		// untouched.
		this.listOfRoom = new ArrayList<Room>();
		this.listOfRoom.addAll(rooms);
		this.allRoom = rooms;
	}

	// getView
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Room room = listOfRoom.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			// Rows use personcell, not the eventdetail layout given to the superclass; colours are
			// set only when a row is first inflated because they are the same for every row.
			convertView = mInflater.inflate(R.layout.personcell, parent, false);

			holder.title = convertView.findViewById(R.id.title);
			holder.name = convertView.findViewById(R.id.name);
			holder.imageView = convertView.findViewById(R.id.personimage);
			holder.title.setTextColor(Color.WHITE);
			holder.name.setTextColor(Color.parseColor(Constants.RED_TEXT_COLOUR));
			convertView.setTag(holder);
		}
		else {
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(room.name);
		// Room names may carry HTML markup, so the parsed text is what the row shows.
		holder.name.setText(Html.fromHtml(room.name));
		holder.title.setText(room.location);

		holder.imageView.setImageResource(R.drawable.room);
		return convertView;
	}

	// getCount
	@Override
	public int getCount() {
		return listOfRoom.size();
	}

	// getItem
	@Override
	public Room getItem(int position) {
		return listOfRoom.get(position);
	}

	// getItemId
	@Override
	public long getItemId(int position) {
		// The id comes from Room.hashCode rather than the position, so it does not depend on where
		// filtering places the room.
		return listOfRoom.get(position).hashCode();
	}
	
	/********* Filter Class For Room Search *********/
	private RoomFilter roomFilter;
	
	@Override
	public Filter getFilter() {
		if(roomFilter == null){
			roomFilter = new RoomFilter();
		}
		return roomFilter;
	}
	
	private class RoomFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// A null or empty query restores the full room list. Otherwise matching is a
			// case-insensitive substring test on the name only: query "hall" becomes "HALL" and
			// matches "Main Hall", but not a room whose location alone contains it.
			if (constraint != null
					&& constraint.length() != 0) {
				constraint = constraint.toString().toUpperCase();
				List<Room> found= new ArrayList<Room>();
				for (Room room : allRoom) {
					if (room.name.toUpperCase().contains(constraint.toString().toUpperCase())){
						found.add(room);
					}
				}
				filterResults.values = found;
				filterResults.count = found.size();
			} else {
				filterResults.values = allRoom;
				filterResults.count = allRoom.size();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults filterResults) {
			// With no matches the shown list is emptied; otherwise it is refilled from the
			// results, which for an empty query is allRoom itself.
			if(filterResults.count == 0){
				listOfRoom.clear();
				notifyDataSetChanged();
			} else {
				listOfRoom.clear();
				listOfRoom.addAll((List<Room>)filterResults.values);
				notifyDataSetChanged();
			}
		}
		
	}

	// ViewHolder
	static class ViewHolder {
		TextView title;
		TextView name;
		ImageView imageView;
	}
}
