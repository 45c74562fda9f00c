/*
 * Shows each friend as a recycled cell with the friend's unique code and name. A summary line
 * gives how many events the friend's schedule string holds and how many it has in common, as
 * counted by Utilities.
 */
package com.velvetor.rtxevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvetor.rtxevent.model.Friend;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class ChooseFriendAdapter extends ArrayAdapter<Friend>
{
   private Context context;
   private List<Friend> friendList;
   LayoutInflater mInflater;
    
   static class ViewHolder
   {
      TextView friendName;
      TextView secondline;
      TextView code;
   }

   public ChooseFriendAdapter(Context context, List<Friend> values, boolean alsoChanged)
   {
      super(context, R.layout.schedulelayout, R.id.eventtype, values);
      this.context = context;
      mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      friendList = values;
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      View rowView;
      Friend friend = friendList.get(position);
      
      // Inflates friendcell only when no view can be reused, and caches its three text views in
      // the tag.
      if(convertView == null)
      {
         ViewHolder viewHolder = new ViewHolder();
         
         rowView = mInflater.inflate(R.layout.friendcell, parent, false);
         viewHolder.code = rowView.findViewById(R.id.code);
         viewHolder.friendName = rowView.findViewById(R.id.friendname);
         viewHolder.secondline = rowView.findViewById(R.id.secondline);

         rowView.setTag(viewHolder);
      }
      else
         rowView = convertView;

      ViewHolder holder = (ViewHolder)rowView.getTag();
      
      holder.code.setText(friend.uniqueCode);
      holder.friendName.setText(friend.friendName);

      // Both counts are worked out again from the schedule string on every bind. One event with
      // none shared reads "1 Event (0 in common)", and any other event count adds "s".
      int commonCount = Utilities.compareSchedules(friend.scheduleString, context);
      int countOfEvents = Utilities.countOfEvents(friend.scheduleString);
      
      holder.secondline.setText(countOfEvents + " Event" + (countOfEvents != 1 ? "s" : "") + " (" + commonCount + " in common)");

      return rowView;
   }

}
