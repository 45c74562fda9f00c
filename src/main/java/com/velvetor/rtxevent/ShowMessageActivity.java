/*
 * Lists the messages stored by MessageKeeper and sets the new-message count preference to zero on
 * open. New-message flags are cleared when the user leaves through the home button and again when
 * the activity is destroyed.
 */
package com.velvetor.rtxevent;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.velvetor.rtxevent.model.NewsItem;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.MessageKeeper;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.List;

public class ShowMessageActivity extends BaseListActivity {
    MessageKeeper mk;
    List<NewsItem> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.formatActionBar(this, "Messages");

        setContentView(R.layout.messages);
        refresh();
        // The count is reset after the list has loaded.
        Utilities.setPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, 0, this);

    }
    private void refresh() {


        ListView listView = getListView();
        mk = new MessageKeeper(this);
        list =  mk.getMessages(true);

        MessageAdapter adapter = new MessageAdapter(this, list, false);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == android.R.id.home) {
            System.out.println("exit messages");
            // Clears before finishing. onDestroy clears once more.
            clearMessages();
            finish();
            animationOut();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        clearMessages();
        animationOut();
        System.out.println("onDestroy");
    }
    /**
     * Clears the keeper's new-message state and turns off mustSee on each loaded item, so the
     * in-memory list matches. It relies on refresh having set mk and list.
     */
    private void clearMessages(){
        mk.clearNewMessage(null);
        for (NewsItem ni: list) {
            ni.mustSee = false;
        }

    }
    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
