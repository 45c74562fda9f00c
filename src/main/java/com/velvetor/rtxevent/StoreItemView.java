/*
 * Shows a two-column grid of store items and toggles an item's wishlist entry when it is tapped.
 * The grid holds either one category or, in wishlist mode, every wishlisted item of a store group.
 * onCreate builds storeItemList from DataModel according to the intent extras. It also creates a
 * DownloadFireBase whose completion callback, like a local images-loaded broadcast, leads to
 * refreshList, and then binds the list through StoreItemAdapter in createList. refreshList only
 * notifies the adapter, so rows are redrawn from current files and wishlist state without
 * rebuilding the list.
 */
package com.velvetor.rtxevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.StoreItem;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.DownloadFireBase;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

public class StoreItemView extends BaseActivity {

    /**
     * Items shown in the grid; click positions and adapter positions both index into this list.
     */
    ArrayList<StoreItem> storeItemList = null;
    GridView gridView;
    Context context;
    DownloadFireBase firebaseEngine;
    private StoreItemAdapter gridAdapter;
    ArrayList<StoreItem> allItems;
    private boolean wishList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;

        setTheme(R.style.AppThemestart);
        setContentView(R.layout.photoview);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Utilities.formatActionBar(this);

        Intent i = getIntent();
        String category = i.getStringExtra(Constants.INTENT_STORE_CATEGORY);
        String group = i.getStringExtra(Constants.INTENT_STORE_GROUP);
        // Defaults to false, so an intent without the flag is treated as a category view.
        wishList = i.getBooleanExtra(Constants.INTENT_STORE_WISHLIST, false);

        if(wishList) {
            Utilities.setActionBarTitleWithFont(this, "Wish List");
        } else {
            // split takes a regex, so "$" is escaped. "Shirts$RTX" gives the title "Shirts".
            String title = category.split("\\$")[0];
            Utilities.setActionBarTitleWithFont(this,"Store Items");
            Utilities.setActionBarTitleWithFont(this, title);
        }

        if(!wishList) {
            storeItemList = new ArrayList<>();
            // The full category string is the key into storeCollection. Its items are added one by
            // one to a new list held by this activity.
            allItems = DataModel.getInstance().storeCollection.get(category);
            for (StoreItem item : allItems) {
                storeItemList.add(item);
            }
        } else {
            ArrayList<StoreItem> items = new ArrayList<>();
            storeItemList = new ArrayList<>();
            // Scans every store item and keeps those that are wishlisted and whose store equals
            // the group from the intent.
            for(StoreItem item: DataModel.getInstance().storeItems) {
                if(DataModel.getInstance().isStoreItemOnWishlist(item.ID, this)) {
                    if(item.store.equals(group)) {
                        storeItemList.add(item);
                    }
                }
            }
        }

        // The anonymous subclass routes each finished download to fileDownloadCompleted so the
        // grid can pick up the new image.
        firebaseEngine = new DownloadFireBase(context, Constants.RTX_FCM_BUCKET_NAME) {
            public void onPhotoFileDownloaded(String fileName, String localName, File file, boolean redo, String from) {
                fileDownloadCompleted(fileName, localName, file, redo, from);
            }
        };

        // Registered before createList, so a broadcast can arrive while gridAdapter is still null;
        // refreshList guards against that case.
        LocalBroadcastManager.getInstance(this).registerReceiver(imagesLoadedReceiver, new IntentFilter(Constants.BROADCAST_IMAGES_LOADED));

        Button uploadButton = findViewById(R.id.upload);
        uploadButton.setVisibility(View.GONE);
        TextView topMessage = findViewById(R.id.topmessage);
        topMessage.setText("Tap item to add/remove from your wishlist");
        topMessage.setTextColor(Color.BLACK);
        topMessage.setVisibility(View.VISIBLE);

        String path = getFilesDir().getAbsolutePath();
        Log.d("Files", "Path: " + path);
        File directory = new File(path + "/store");
        File[] files = directory.listFiles();
        String[] fileNames = getFilesDir().list();
        String x = "";
        Log.d("file", x);
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                System.out.println("XXXXX Files " + ": FileName:" + files[j].getName());
            }
        }

        createList();

    }

    private void createList() {

        gridView = findViewById(R.id.gridview1);
        gridView.setNumColumns(2);
        gridView.setBackgroundColor(Color.parseColor("#232323"));

        gridAdapter = new StoreItemAdapter(this, storeItemList, firebaseEngine);
        gridView.setAdapter(gridAdapter);

        // Tapping an item toggles it on the wishlist
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Reads the item's current state and writes the opposite, so each tap flips it on
                // or off the wishlist. The redraw that follows makes the heart match.
                String storeItemID = storeItemList.get(position).ID;

                boolean onWishList = DataModel.getInstance().isStoreItemOnWishlist(storeItemID, context);
                DataModel.getInstance().setStoreItemOnWishlist(storeItemID, !onWishList, context);
                refreshList();
            }
        });
    }

    public void uploadPhoto(View v) {
    }

    public void fileDownloadCompleted(String fileName, String localFileName, File file, boolean redo, String from) {
        refreshList();
    }

    private BroadcastReceiver imagesLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    private void refreshList() {
        if(gridAdapter != null) {
            // This makes the adapter call getView again, which rereads the image files and
            // wishlist flags for the visible rows.
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animationOut();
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
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imagesLoadedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            finish();
            animationOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
