/*
 * Binds each changed event to a recycled schedule cell. The cell holds a day header shown only
 * when the event's showTimeHeader flag is set, a name styled by cancel state or category, the time
 * and place text, and a schedule indicator. Views are cached in a ViewHolder stored as the row's
 * tag, so each bind must set every field to clear values left by a recycled row. Colours come from
 * Utilities, and the category and schedule state come from the DataModel singleton.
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

public class ChangeListAdapter extends ArrayAdapter<Event>
{
   private Context context;
   private List<Event> eventList;
   LayoutInflater mInflater;
    
   static class ViewHolder
   {
      TextView name;
      TextView scheduledTime;
      TextView where;
      TextView time;
      TextView timeHeader;
      ImageView eventImage;
      LinearLayout cell;
      View scheduleIndicator;
   }

   public ChangeListAdapter(Context context, List<Event> values, boolean alsoChanged)
   {
      super(context, R.layout.schedulelayout, R.id.eventtype, values);
      this.context = context;
      mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      eventList = values;
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      View rowView;
      Event event = eventList.get(position);
      
      // A new row is inflated only when there is no view to reuse; reused rows already carry their
      // ViewHolder in the tag.
      if(convertView == null)
      {
         ViewHolder viewHolder = new ViewHolder();
         
         rowView = mInflater.inflate(R.layout.scheduletimecell, parent, false);
         viewHolder.timeHeader = rowView.findViewById(R.id.timeheader);
         viewHolder.where = rowView.findViewById(R.id.place);
         viewHolder.name = rowView.findViewById(R.id.name);
         viewHolder.scheduledTime = rowView.findViewById(R.id.scheduledtime);
         viewHolder.eventImage = rowView.findViewById(R.id.eventimage);
         viewHolder.cell = rowView.findViewById(R.id.eventcell);
         viewHolder.scheduleIndicator = rowView.findViewById(R.id.myscheduleindicator);
         
         rowView.setTag(viewHolder);
      }
      else
         rowView = convertView;

      ViewHolder holder = (ViewHolder)rowView.getTag();

      holder.timeHeader.setText(Utilities.formatTime(event.startTime));
      // The header ends up showing the day string, which replaces the formatted start time set
      // just before.
      holder.timeHeader.setText(Utilities.dayString(event.day));
      holder.timeHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity. CENTER_VERTICAL);
      
      holder.name.setText(event.name);
      holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);  
      holder.name.setTextColor(Color.parseColor(Utilities.eventTextColor(event)));
               
      // Canceled events get the cancel colour and prefix and skip the category styling.
      if(event.isCanceled)
      {
         holder.name.setTextColor(Color.parseColor(Utilities.eventCancelColor(event)));
         holder.name.setText("CANCELED: " + event.name);
      }
      else
      {
         EventCategory eventCategory = DataModel.getInstance().getIndex().getEventCategory(event.eventCategory);
         if(eventCategory != null)
         {
            // we want to change the name of the event based on the system wide defn.
            String prepend = eventCategory.prependText;
            String textColor = eventCategory.textColour;
            String backColor = eventCategory.backgroundColour;
            
            // The category prefix and the name are joined by a space, and only the prefix is
            // coloured: with prefix "NEW" both spans cover characters 0 to 3. The prefix and both
            // colours must be non-null, and Color.parseColor throws on a colour it cannot parse.
            holder.name.setText(prepend + " " + event.name);
            Spannable spannable = new SpannableString(holder.name.getText());
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), 0, prepend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new BackgroundColorSpan(Color.parseColor(backColor)), 0, prepend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
            holder.name.setText(spannable);
         }
      }

      holder.scheduledTime.setText(Utilities.eventWhen(event));
      // The second setText wins, so the cell shows formatScheduleTime rather than the eventWhen
      // text.
      holder.scheduledTime.setText(Utilities.formatScheduleTime(event, false));
      holder.where.setText(Utilities.eventWhere(event));  
      
      int color = Color.parseColor(Utilities.eventColor(event));
      
      // Visibility is set on every bind because a recycled row may come from an event with the
      // opposite flag.
      holder.timeHeader.setVisibility(event.showTimeHeader ? View.VISIBLE : View.GONE);
               
      if(event.showTimeHeader)
      {
         holder.timeHeader.setTextColor(Color.WHITE);
         holder.timeHeader.setBackgroundColor(color); 
         holder.timeHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity. CENTER_VERTICAL);
      }
            
      // The indicator background must be a LayerDrawable whose R.id.indicator layer is a
      // GradientDrawable, or these casts throw.
      LayerDrawable layer = (LayerDrawable)holder.scheduleIndicator.getBackground();
      GradientDrawable gradientDrawable = (GradientDrawable)layer.findDrawableByLayerId(R.id.indicator);
      // Events on the user's schedule get the event colour and a visible indicator. Other events
      // only turn grey, and their visibility is left as the layout or a recycled row set it.
      if(DataModel.getInstance().isEventOnMySchedule(event, context))
      {
         holder.scheduleIndicator.setVisibility(View.VISIBLE);
         gradientDrawable.setColor(color);
      }
      else
         gradientDrawable.setColor(Color.GRAY);

      return rowView;
   }

}
