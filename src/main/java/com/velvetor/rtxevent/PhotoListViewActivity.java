/*
 * Lists the thumbnails of one album, or of a friend's photos, in a grid and opens the full-size
 * viewer when one is tapped. onCreate registers two local receivers and then asks PhotoHelper for
 * the thumbnail names. The reply comes back as BROADCAST_THUMBNAIL_LIST_FOUND with the names in
 * the "data" extra, and that is what builds the adapter. Each later BROADCAST_IMAGES_LOADED only
 * refreshes the grid, so cells pick up newly cached bitmaps. Both receivers are unregistered in
 * onDestroy.
 */
package com.velvetor.rtxevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.PhotoHelper;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

public class PhotoListViewActivity extends BaseActivity {

	GridView gv;
	/**
	 * Stays null until the list broadcast arrives; createList returns early while it is null.
	 */
	ArrayList<String> photoList = null;
	private PhotoListAdapter gridAdapter;
	private boolean friendPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemestart);
		setContentView(R.layout.photoview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this, "Photos");

        Intent intent = getIntent();
        String albumName = intent.getStringExtra(Constants.INTENT_BUCKET_NAME);
        // Defaults to false when the extra is absent, which selects the own-album request below.
        friendPhotos = intent.getBooleanExtra(Constants.INTENT_SHOW_FRIEND_PHOTO, false);

		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(Constants.BROADCAST_THUMBNAIL_LIST_FOUND));
		
		LocalBroadcastManager.getInstance(this).registerReceiver(xMessageReceiver,
				new IntentFilter(Constants.BROADCAST_IMAGES_LOADED));

		if (!friendPhotos) {
			PhotoHelper.getInstance().getThumbnailNamesInBucket(Constants.BROADCAST_THUMBNAIL_LIST_FOUND, albumName);
		} else {
			// The pattern escapes each pipe because split takes a regex. For example "x||y" yields
			// {"x","y"}, and only the second field is sent to PhotoHelper.
			String[] names = albumName.split("\\|\\|");
			PhotoHelper.getInstance().getThumbnailNamesForFriend(Constants.BROADCAST_THUMBNAIL_LIST_FOUND, names[1]);
		}
		
		Button uploadButton = findViewById(R.id.upload);
		uploadButton.setVisibility(View.GONE);
	    
        //cleanup old photo files
    	String pathway = this.getFilesDir().getAbsolutePath();
        Log.d("Files", "Path: " + pathway);
        File f = new File(pathway);
        File[] files = f.listFiles();
        Log.d("Files", "Size: "+ files.length);
        // Only entries directly in the app's internal files directory whose names contain "rtx-"
        // are deleted; subfolders are not walked.
        for (int i = 0; i < files.length; i++) {
        	if (files[i].getName().contains("rtx-")) {
                System.out.println("Files : FileName:" + files[i].getName());
                files[i].delete();
        	}
        }
	}
	
	/**
	 * Each list broadcast replaces photoList and builds a fresh adapter through createList.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
			photoList = intent.getStringArrayListExtra("data");
			for (String file : photoList) {
				System.out.println("file returned = " + file);
			}
			System.out.println("size of array = " + photoList.size());
           createList();
        }};
        
        /**
         * Fires whenever an image finishes loading. Before the name list has arrived, gridAdapter
         * is null and refreshList does nothing.
         */
        private BroadcastReceiver xMessageReceiver = new BroadcastReceiver() {
    	    @Override
    	    public void onReceive(Context context, Intent intent) {
               refreshList();
            }};        


	/**
	 * Builds a new adapter on the current list each time it runs. The click handler passes the
	 * viewer the same name list plus the tapped position, which the viewer uses as its starting
	 * index.
	 */
	private void createList() {
		if (photoList == null) {
			return;
		}
		gv = findViewById(R.id.gridview1);
		gridAdapter = new PhotoListAdapter(this, photoList);
	    gv.setAdapter(gridAdapter);
	    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	            Intent intent = new Intent(getApplicationContext(), PhotoViewerActivity.class);
	            intent.putExtra(Constants.INTENT_IMAGE_INDEX, pos);
	            intent.putStringArrayListExtra(Constants.INTENT_IMAGE_LIST, photoList);
	            startActivity(intent);
	            slideAnimation();
	        }
	    });
	}

	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    	animationOut();
    }
	
	private void refreshList() {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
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
		super.onDestroy();
		// Pairs with the registrations in onCreate; without it the receivers would outlive the
		// activity and keep firing after it closes.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(xMessageReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Going up finishes with the same reverse slide as the back key.
	    case android.R.id.home:
			 finish();
			 animationOut();
	         return true;
	     default:
	         return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * The reverse of slideAnimation, which is used when opening the viewer.
	 */
	private void animationOut() {
		 overridePendingTransition(android.R.anim.slide_in_left,
				 android.R.anim.slide_out_right);
	 }
	
	 private void slideAnimation() {
		 overridePendingTransition(R.anim.slide_in_right,
				 R.anim.slide_out_left);
	 }

}
