/*
 * Shows the events behind the model's event changes as a list grouped by day. onCreate copies each
 * change's event into a new list, sorts it with DataModel.sortEvents, marks the day headers and
 * then binds ChangeListAdapter. Tapping a row opens EventDetailActivity for that event's ID.
 * Leaving through back or the home arrow plays a right-slide exit, and opening a detail plays a
 * left slide.
 */
package com.velvetor.rtxevent;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.EventChange;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ChangeListActivity extends BaseListActivity
{
   private List<Event> changeList;
   private ChangeListAdapter listAdapter;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setTheme(R.style.AppThemestart); 
      setContentView(R.layout.changelist);
      getActionBar().setDisplayHomeAsUpEnabled(true);

      Utilities.formatActionBar(this, "Event Changes");

      List<EventChange> list =  DataModel.getInstance().eventChanges;
      changeList =  new ArrayList<Event>();
      for(EventChange e : list)
         changeList.add(e.event);
      // Sorting must come before updateHeaderForEvents, which expects the events of one day to sit
      // together.
      DataModel.getInstance().sortEvents(changeList);
      
      updateHeaderForEvents(changeList);
      
      refresh();
   }

   @Override
   public void onBackPressed() 
   {
      super.onBackPressed();    
      // Runs after super so that the transition applies to the finish that back triggers.
      animationOut();
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch(item.getItemId())
      {
         case android.R.id.home:
            finish();
            animationOut();
            break;
         default:
            return super.onOptionsItemSelected(item);
      }

      return true;                       
   }

   /**
    * Gives a header only to the first event of each run of equal days: days 1, 1, 2 mark the first
    * and third events. The start value -1 gives the first event a header unless its day is -1.
    */
   private void updateHeaderForEvents(List<Event> list)
   {
      int currentDay = -1;
      for(Event e : list)
      {
         if(e.day != currentDay)
         {
            e.setTimeHeader();
            currentDay = e.day;
         }
         else
            e.showTimeHeader = false;
      }
   }

   private void refresh() 
   {
      ListView listView = getListView();
      listAdapter = new ChangeListAdapter(this, changeList, false);
      listView.setAdapter(listAdapter);

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            // Reads the event through the adapter, which was built from the same sorted
            // changeList.
            Event event = listAdapter.getItem(position);
            Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
            intent.putExtra(Constants.INTENT_EVENT_ID, event.ID);
            startActivity(intent);
            slideAnimation();
         }
      });
   }

   @Override
   protected void onResume()
   {
      super.onResume();
   }

   @Override
   protected void onPause()
   {
      super.onPause();
   }
   
   private void animationOut()
   {
      overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
   }
   
   private void slideAnimation() 
   {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
   }
}
