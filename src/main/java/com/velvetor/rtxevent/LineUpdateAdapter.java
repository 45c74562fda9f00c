/*
 * Turns line update records into rows that name the event, show its time and place, and carry a
 * status message built from the record. For each row it looks up the event by ID in the data
 * model's index and fills the message template according to the message class. It then styles the
 * event name by cancel state or category, and colours a schedule marker by whether the event is on
 * the user's schedule. Rows are recycled through a view holder.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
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
import com.velvetor.rtxevent.model.LineUpdateInfo;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class LineUpdateAdapter extends ArrayAdapter<LineUpdateInfo>
{
	static class ViewHolder 
	{
        TextView timeHeader;
	    TextView name;
	    TextView time;
	    TextView where;
	    TextView scheduledTime;
	    TextView message;
	    TextView specialMessage;
	    ImageView eventImage;
	    LinearLayout cell;
	    View scheduleIndicator;	    
  }
    
  LayoutInflater mInflater;
  private List<LineUpdateInfo> updateList;
  private Context context;
  
  public LineUpdateAdapter(Context context, List<LineUpdateInfo> updateList, boolean modeListPicker)
  {  	  	  
	super(context, R.layout.schedulelayout, R.id.eventtype, updateList);
	this.context = context;
	mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	this.updateList = updateList;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
	LineUpdateInfo lineUpdateInfo = updateList.get(position);
	  
	final ViewHolder holder;

	if (convertView == null) 
	{
	    holder = new ViewHolder();
	    convertView = mInflater.inflate(R.layout.scheduletimecell, parent, false);
	    holder.timeHeader = convertView.findViewById(R.id.timeheader);
	    holder.where = convertView.findViewById(R.id.place);
	    holder.name = convertView.findViewById(R.id.name);
	    holder.scheduledTime = convertView.findViewById(R.id.scheduledtime);
	    holder.eventImage = convertView.findViewById(R.id.eventimage);
	    holder.cell = convertView.findViewById(R.id.eventcell);
		holder.scheduleIndicator = convertView.findViewById(R.id.myscheduleindicator);
		holder.message = convertView.findViewById(R.id.lineupdatemessage);
		holder.specialMessage = convertView.findViewById(R.id.specialmessage);		
        convertView.setTag(holder);
	} 
	else 
	{
	    holder = (ViewHolder)convertView.getTag();
	}
	
	// This row type does not show the time header, so the header is hidden on every bind.
	holder.timeHeader.setVisibility(View.GONE);
	
	String eventID = lineUpdateInfo.eventID;
	// The record carries only an event ID; the name, times, place and category all come from the
	// indexed Event.
	Event e = DataModel.getInstance().getIndex().getEvent(eventID);
	holder.name.setText(e.name);

	holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);

    String message;
	// messageClass decides how the description template is filled: 0 uses it as it is, 1 puts the
	// percentage in place of xx%, 2 puts a clock time in place of xx:xx, and any other value shows
	// a fixed error text.
	switch (lineUpdateInfo.messageClass) {
        case 0:
            message = lineUpdateInfo.description;
            break;

        case 1:
            // For example, a percentage of 40 gives 40%, so a description of Line at xx% reads
            // Line at 40%.
            String pct = String.format("%d%%", lineUpdateInfo.percentage);
            message = lineUpdateInfo.description.replace("xx%", pct);
            break;

        case 2:
            // time is stored as HHMM in 24-hour form
            int hour = lineUpdateInfo.time / 100;
            int min = lineUpdateInfo.time % 100;
            // Converts the time to a 12-hour clock: 1330 gives hour 13 and min 30, which becomes 1
            // pm, shown as 1:30 pm with a leading space from the %2d format.
            boolean isPM = hour > 12;

            if (isPM) {
                hour -= 12;
            }

            // Noon keeps the hour 12 but must read pm, so 1205 gives 12:05 pm.
            if (hour == 12) {
                isPM = true;
            }

            // Midnight's hour 0 reads as 12 am, so 0045 gives 12:45 am.
            if (hour == 0) {
                hour = 12;
            }

            String time = String.format("%2d:%02d %s", hour, min, isPM ? "pm" : "am");
            message = lineUpdateInfo.description.replace("xx:xx", time);
            break;

        default:
            message = "Invalid message class";
            break;

    }

	holder.message.setText(message);
	holder.specialMessage.setText(lineUpdateInfo.specialMessage);

	// The built message is shown only when messageType is positive.
	if (lineUpdateInfo.messageType > 0)
	{
		holder.message.setVisibility(View.VISIBLE);
	}
	else
		holder.message.setVisibility(View.GONE);

	// The special message is shown only when it is not empty.
	if (lineUpdateInfo.specialMessage.length() > 0)
	{
		holder.specialMessage.setVisibility(View.VISIBLE);
	}
	else
		holder.specialMessage.setVisibility(View.GONE);
	
	holder.name.setTextColor(Color.parseColor(Utilities.eventTextColor(e))); 
	
	// A canceled event takes the cancel colour and a CANCELED prefix and skips category styling;
	// otherwise a known category puts its prefix before the name.
	if (e.isCanceled == true)
	{
		holder.name.setTextColor(Color.parseColor(Utilities.eventCancelColor(e)));
		holder.name.setText("CANCELED: " +e.name);	
	}
	else
	{
		EventCategory category = DataModel.getInstance().getIndex().getEventCategory(e.eventCategory);

		if (category != null)
		{
			final String prefix = category.prependText;
			final String foregroundColor = category.textColour;
			final String backgroundColor = category.backgroundColour;

			holder.name.setText(prefix + " " + e.name);
			// Only the prefix characters get the category's text and background colours; for a
			// four-character prefix the span runs from 0 to 4, leaving the space and the event
			// name in the base colour.
			Spannable spannable = new SpannableString(holder.name.getText());
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor(foregroundColor)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new BackgroundColorSpan(Color.parseColor(backgroundColor)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.name.setText(spannable);
		}
	}

	holder.scheduledTime.setText(Utilities.eventWhen(e));
	holder.scheduledTime.setText(Utilities.formatScheduleTime(e, false));
	holder.where.setText(Utilities.eventWhere(e));

	int eventColor = Color.parseColor(Utilities.eventColor(e));

	// The indicator's background must be a layer list holding a gradient layer with the id
	// indicator, whose fill colour is set below; otherwise these casts throw.
	Drawable drawable = holder.scheduleIndicator.getBackground();

	LayerDrawable layerDrawable = (LayerDrawable)drawable;
	GradientDrawable gradientDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.indicator);

	DataModel dataModel = DataModel.getInstance();
	  
	// An event on the user's schedule makes the indicator visible and fills it with the event's
	// own colour; other events get a grey fill.
	if (dataModel.isEventOnMySchedule(e, context))
	{
		holder.scheduleIndicator.setVisibility(View.VISIBLE);
		gradientDrawable.setColor(eventColor);
	}
	else
	{
		gradientDrawable.setColor(Color.GRAY);
	}
	
    return convertView;
  } 
}
