/*
 * Fetches line updates through a URLManager whose callback copies and sorts them, then shows them
 * in a list on the main thread. Tapping a row opens the detail screen for the event the update
 * refers to. The fetch runs once, in onCreate.
 */
package com.velvetor.rtxevent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Event;
import com.velvetor.rtxevent.model.LineUpdateInfo;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.URLManager;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ShowLineUpdates extends BaseListActivity {
    private LineUpdateAdapter listAdapter;
    private List<LineUpdateInfo> updateList;
    private List<Event> changeList;

    private URLManager urlManager;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTheme(R.style.AppThemestart);
        setContentView(R.layout.changelist);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.formatActionBar(this, "Line Updates");
        // An anonymous subclass overrides the fetch callback. refreshOnMain then moves the list
        // building onto the UI thread.
        urlManager = new URLManager(this) {
            @Override
            public void onLineUpdateFetched(List<LineUpdateInfo> lineUpdates) {
                // Each fetch builds a fresh list, so a repeat fetch replaces the old updates
                // instead of adding to them.
                updateList = new ArrayList<>();
                for (LineUpdateInfo info: lineUpdates) {
                    ShowLineUpdates.this.updateList.add(info);
                }
                // Updates are sorted before anything is shown.
                DataModel.getInstance().sortLineUpdates(updateList);
                refreshOnMain();
            }
        };
        urlManager.getLineUpdates("");

    }

    /**
     * Posts refresh to the main looper, so the views are touched on the UI thread.
     */
    private void refreshOnMain() {
        Handler handler = new Handler(getMainLooper());

         handler.post(new Runnable() {
            @Override
            public void run() {
            refresh();
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animationOut();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == android.R.id.home) {
            finish();
            animationOut();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
        }

    /**
     * Turns the header on for the first event of each day and off for later events on the same
     * day. The list must be sorted by day.
     */
    private void updateHeaderForEvents(List<Event> eventList){
        int lastHeader = -1;
        for ( Event e : eventList) {
            int newHeader = e.day;
            if (newHeader != lastHeader) {
                lastHeader = newHeader;
                e.setTimeHeader();
            } else {
                e.showTimeHeader = false;
            }
        }
    }

    private void refresh() {
        ListView listView = getListView();
        // Built from updateList, which the fetch callback fills before posting refresh.
        listAdapter = new LineUpdateAdapter(this, updateList, false);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                LineUpdateInfo lineInfo = listAdapter.getItem(position);
                String eventID = lineInfo.eventID;
                // Resolves the update's event ID through the index, and the detail screen is
                // opened with that event's ID.
                Event ev = DataModel.getInstance().getIndex().getEvent(eventID);


                Intent evdIntent = new Intent(getApplicationContext(), EventDetailActivity.class);
                evdIntent.putExtra(Constants.INTENT_EVENT_ID, ev.ID);
                startActivity(evdIntent);
                slideAnimation();
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
