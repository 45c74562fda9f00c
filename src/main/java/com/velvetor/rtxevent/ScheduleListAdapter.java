/*
 * Builds schedule list rows for events, one row per position of the given list, each with an
 * optional time header, the event name, time and place. The name text is decided in stages: first
 * the raw name with a trademark tag replaced, then either a canceled prefix or a coloured category
 * prefix looked up in the data model's index. A side indicator is tinted with the event colour
 * when the data model reports the event on the user's schedule, and gray otherwise. eventType only
 * picks the header colours.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.EventCategory;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class ScheduleListAdapter extends ArrayAdapter<Event>{
	private Context context;
	private int eventType;
	private List<Event> eventList;
	
	LayoutInflater mInflater;
	
	public ScheduleListAdapter(Context context, List<Event> eventList, boolean tracksFilter, int eventType) {
		super(context, R.layout.schedulelayout, R.id.eventtype, eventList);
		this.context = context;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.eventType = eventType;
		// Rows are read from this list by position; it is the same list handed to the superclass,
		// which supplies the count.
		this.eventList = eventList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Event event = eventList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.scheduletimecell, parent, false);

			holder.timeHeader = convertView.findViewById(R.id.timeheader);
			holder.where = convertView.findViewById(R.id.place);
			holder.name = convertView.findViewById(R.id.name);
			holder.scheduledTime = convertView.findViewById(R.id.scheduledtime);

			holder.eventImage = convertView.findViewById(R.id.eventimage);
			holder.cell = convertView.findViewById(R.id.eventcell);
			holder.scheduleIndicator = convertView.findViewById(R.id.myscheduleindicator);
			convertView.setTag(holder);
		}
		else {
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}

		holder.timeHeader.setText(Utilities.formatTime(event.startTime));
		holder.timeHeader.setGravity(Gravity.CENTER);

		String eventNameLabel = event.name;
		// For example, "Expo<TM>" becomes "Expo ™", with a space before the sign.
		if( eventNameLabel.contains("<TM>")){
			eventNameLabel = eventNameLabel.replace("<TM>", " \u2122");
		}

		holder.name.setText(eventNameLabel);
		holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
		holder.name.setTextColor(Color.parseColor(Utilities.eventTextColor(event)));

		holder.scheduledTime.setText(Utilities.eventWhen(event));
		// This call replaces the eventWhen text just set, so the row shows the formatted schedule
		// time.
		holder.scheduledTime.setText(Utilities.formatScheduleTime(event, false));
		
		holder.where.setText(Utilities.eventWhere(event));

		int eventColor = Color.parseColor(Utilities.eventColor(event));

		// Visibility is set on every bind because a recycled row may carry the header state of a
		// different event.
		holder.timeHeader.setVisibility(event.showTimeHeader ? View.VISIBLE : View.GONE);

		if(event.showTimeHeader){
			holder.timeHeader.setTextColor(Color.parseColor(Utilities.timeHeaderTextColorFromEventType(eventType)));
			holder.timeHeader.setBackgroundColor(Color.parseColor(Utilities.timeHeaderColorFromEventType(eventType)));
			holder.timeHeader.setGravity(Gravity.CENTER);
		}

		// mutate gives this row its own drawable state, so tinting it does not recolour other rows
		// that share the same background.
		LayerDrawable bgDrawable = (LayerDrawable) holder.scheduleIndicator.getBackground().mutate();
		GradientDrawable shape = (GradientDrawable)bgDrawable.findDrawableByLayerId(R.id.indicator);

		if(DataModel.getInstance().isEventOnMySchedule(event, context)){
			holder.scheduleIndicator.setVisibility(View.VISIBLE);

			shape.setColor(eventColor);
		}
		else{
			// This branch changes only the colour; the indicator keeps whatever visibility it
			// already has.
			shape.setColor(Color.GRAY);
		}

		// A canceled event skips the category prefix: the name gets the cancel colour and a
		// "CANCELED: " prefix, replacing the text set above.
		if(event.isCanceled){
			String canceledColorStr = Utilities.eventCancelColor(event);
			holder.name.setTextColor(Color.parseColor(canceledColorStr));

			String canceledLabel = "CANCELED: ";
			holder.name.setText(canceledLabel + eventNameLabel);
		} else {

			EventCategory category = DataModel.getInstance().getIndex().getEventCategory(event.eventCategory);
			if( category != null){
				String prependText = category.prependText;
				String textColor = category.textColour;
				String bgColor = category.backgroundColour;

				// The category prefix and one space go before the name, dropping the event text
				// colour set earlier in favour of the spans below.
				holder.name.setText(prependText + " " + eventNameLabel);

				Spannable spannable = new SpannableString(holder.name.getText());
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so category colours must be valid colour strings.
				int color = Color.parseColor(textColor);
				// Both spans cover only the prefix: prependText "NEW" with name "Expo" gives "NEW
				// Expo", with spans over indices 0 to 3 exclusive, which leaves the space and the
				// name unstyled by the category.
				spannable.setSpan(new ForegroundColorSpan(color), 0, prependText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				color = Color.parseColor(bgColor);
				spannable.setSpan(new BackgroundColorSpan(color), 0, prependText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.name.setText(spannable);
			}
		}

		return convertView;
	}

	// ViewHolder
	static class ViewHolder {
		TextView where;
		
		TextView name;
		TextView time;
		TextView timeHeader;
		
		TextView scheduledTime;
		
		ImageView eventImage;
		LinearLayout cell;
		
		View scheduleIndicator;
	}
}
