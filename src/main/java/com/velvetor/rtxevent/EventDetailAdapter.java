package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvetor.rtxevent.model.Participant;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a filterable list of people: an event's people on the event screen, the guests on the
 * guest list. listOfPeople holds the rows currently shown, and allPeople is the full list every
 * search starts from.
 */
public class EventDetailAdapter extends ArrayAdapter<Participant> implements Filterable
{
	private Context context;
	private LayoutInflater mInflater;
	private List<Participant> allPeople;
	private List<Participant> listOfPeople;
	private PeopleFilter peopleFilter;

	public EventDetailAdapter(Context context, List<Participant> peopleList, boolean forEvent) {
		super(context, R.layout.personcell, R.id.name, peopleList);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A copy, so filtering empties and refills only the shown rows.
		listOfPeople = new ArrayList<Participant>(peopleList);
		allPeople = peopleList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Participant person = listOfPeople.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.personcell, parent, false);
			holder.title = convertView.findViewById(R.id.title);
			holder.name = convertView.findViewById(R.id.name);
			holder.imageView = convertView.findViewById(R.id.personimage);
			holder.title.setTextColor(Color.WHITE);
			holder.name.setTextColor(Color.parseColor(Constants.BLUE_TEXT_COLOUR));
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(person.name);
		holder.title.setText(person.title);
		Utilities.setPersonImage(person, holder.imageView, context);
		return convertView;
	}

	@Override
	public int getCount() {
		return listOfPeople.size();
	}

	@Override
	public Participant getItem(int position) {
		return listOfPeople.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listOfPeople.get(position).hashCode();
	}

	@Override
	public Filter getFilter() {
		if (peopleFilter == null)
			peopleFilter = new PeopleFilter();
		return peopleFilter;
	}

	/**
	 * Matches names case-insensitively; an empty query restores everyone.
	 */
	private class PeopleFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<Participant> found = new ArrayList<Participant>();
			String query = constraint == null ? "" : constraint.toString().toUpperCase();
			for (Participant person : allPeople)
				if (person.name.toUpperCase().contains(query))
					found.add(person);
			results.values = found;
			results.count = found.size();
			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			listOfPeople.clear();
			listOfPeople.addAll((List<Participant>) results.values);
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView title;
		TextView name;
		ImageView imageView;
	}
}
