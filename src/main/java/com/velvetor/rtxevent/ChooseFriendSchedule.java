package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Friend;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.MessageKeeper;
import com.velvetor.rtxevent.utils.ShareSchedules;
import com.velvetor.rtxevent.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends whose schedules are shared through the backend: shows my own code, lists friends with
 * the events we share, adds a friend by code, refreshes, deletes, opens or copies a friend's plan.
 * ShareSchedules calls back on its background thread, so results are applied on the UI thread.
 */
public class ChooseFriendSchedule extends BaseListActivity {

    private MessageKeeper keeper;
    private ShareSchedules share;
    private List<Friend> friends;
    private String pendingName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemestart);
        setContentView(R.layout.choosefriend);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.formatActionBar(this, "Friends");

        TextView myCode = findViewById(R.id.mycode);
        myCode.setText("My Code: " + Utilities.getPreferenceString(Constants.MY_UNIQUE_ID, this));

        keeper = new MessageKeeper(this);
        share = new ShareSchedules(this) {
            @Override
            public void onLookupCode(final boolean exists, final String code, final String schedule) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (exists) {
                            keeper.addFriend(code, pendingName, schedule);
                            refresh();
                        } else {
                            Toast.makeText(ChooseFriendSchedule.this, "No schedule found for code " + code, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onFriendList(final JSONArray array) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject entry = array.optJSONObject(i);
                            if (entry != null)
                                keeper.updateSchedule(entry.optString("uniqueid"), entry.optString("scheduleList"));
                        }
                        refresh();
                    }
                });
            }

            @Override
            public void unknownFailure(String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ChooseFriendSchedule.this, "Could not reach the server", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = friends.get(position);
                Intent intent = new Intent(getApplicationContext(), ScheduleViewActivity.class);
                intent.putExtra(Constants.INTENT_FRIEND_CALENDAR, true);
                intent.putExtra(Constants.INTENT_FRIEND_SCHEDULE, friend.scheduleString);
                intent.putExtra(Constants.INTENT_FRIEND_NAME, friend.friendName);
                startActivity(intent);
                slideAnimation();
            }
        });
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                friendActions(friends.get(position));
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        fetchSchedules();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.friendmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            animationOut();
        } else if (item.getItemId() == R.id.addfriend) {
            addFriend();
        } else if (item.getItemId() == R.id.refreshfriends) {
            // An explicit refresh skips the once-a-minute limit of lookupListOfSchedules.
            Utilities.setPreferenceDate(Constants.TIME_LAST_FETCHED_FRIENDS, 0, this);
            fetchSchedules();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animationOut();
    }

    private void refresh() {
        friends = keeper.getListOfFriends();
        setListAdapter(new ChooseFriendAdapter(this, friends, false));
    }

    private void fetchSchedules() {
        if (friends.isEmpty())
            return;
        ArrayList<String> codes = new ArrayList<>();
        for (Friend f : friends)
            codes.add(f.uniqueCode);
        share.lookupListOfSchedules(codes);
    }

    private void addFriend() {
        final EditText code = new EditText(this);
        code.setHint("Friend's code");
        final EditText name = new EditText(this);
        name.setHint("Friend's name");
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(code);
        box.addView(name);
        new AlertDialog.Builder(this).setTitle("Add a friend")
                .setView(box)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pendingName = name.getText().toString().trim();
                        share.findFriendSchedule(code.getText().toString().trim().toUpperCase());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void friendActions(final Friend friend) {
        String[] items = {"Copy as My Schedule", "Delete Friend"};
        new AlertDialog.Builder(this).setTitle(friend.friendName)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            DataModel.getInstance().makeMyScheduleLikeAFriend(friend, ChooseFriendSchedule.this);
                            Toast.makeText(ChooseFriendSchedule.this, "My Schedule now matches " + friend.friendName, Toast.LENGTH_SHORT).show();
                        } else {
                            keeper.deleteFriend(friend.uniqueCode);
                        }
                        refresh();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
