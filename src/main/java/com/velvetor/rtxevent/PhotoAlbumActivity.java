package com.velvetor.rtxevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.model.Friend;
import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.MessageKeeper;
import com.velvetor.rtxevent.utils.PhotoHelper;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Photo albums: one album per convention day and 3-hour block, then one per friend with photos,
 * and the upload of a photo the user picks.
 */
public class PhotoAlbumActivity extends BaseActivity {

	private static final int PICK_PHOTO = 1;
	private static final String BROADCAST_ALBUMS = "com.velvetor.rtxevent.ALBUMS_FOUND";
	private static final String BROADCAST_FRIEND_ALBUMS = "com.velvetor.rtxevent.FRIEND_ALBUMS_FOUND";

	private ArrayList<String> albums = new ArrayList<>();
	private ArrayList<String> friendAlbums = new ArrayList<>();
	private HashMap<String, String> friendNames = new HashMap<>();
	private TextView topMessage;
	private View uploadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemestart);
		setContentView(R.layout.photoview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this, "Photo Albums");

		// Each AlbumAdapter row already holds three albums.
		((GridView)findViewById(R.id.gridview1)).setNumColumns(1);
		topMessage = findViewById(R.id.topmessage);
		uploadButton = findViewById(R.id.upload);
		if (!Utilities.canUploadPhoto()) {
			uploadButton.setVisibility(View.GONE);
			showMessage("Photos can be uploaded during RTX");
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(albumReceiver, new IntentFilter(BROADCAST_ALBUMS));
		lbm.registerReceiver(albumReceiver, new IntentFilter(BROADCAST_FRIEND_ALBUMS));
		lbm.registerReceiver(uploadReceiver, new IntentFilter(Constants.BROADCAST_PHOTO_UPLOAD));
		loadAlbums();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(albumReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	private void loadAlbums() {
		PhotoHelper.getInstance().getPhotoBuckets(BROADCAST_ALBUMS);
		String codes = "";
		for (Friend f : new MessageKeeper(this).getListOfFriends()) {
			friendNames.put(f.uniqueCode, f.friendName);
			codes += (codes.isEmpty() ? "'" : ",'") + f.uniqueCode + "'";
		}
		if (!codes.isEmpty()) {
			final String friendCodes = codes;
			afterPendingRequests(() -> PhotoHelper.getInstance().getFriendBuckets(BROADCAST_FRIEND_ALBUMS, friendCodes));
		}
	}

	/**
	 * A new request waits for the ones already queued (URLManager's tasks run one at a time on
	 * this executor), so the albums are counted only after an upload's photo has been recorded.
	 */
	private void afterPendingRequests(final Runnable request) {
		AsyncTask.SERIAL_EXECUTOR.execute(() -> runOnUiThread(request));
	}

	private BroadcastReceiver albumReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<String> list = intent.getStringArrayListExtra("data");
			if (BROADCAST_ALBUMS.equals(intent.getAction()))
				albums = list;
			else
				friendAlbums = list;
			showAlbums();
		}
	};

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			uploadButton.setEnabled(true);
			if (intent.getBooleanExtra("status", false)) {
				showMessage("Photo uploaded");
				afterPendingRequests(() -> loadAlbums());
			} else {
				showMessage("The photo could not be uploaded");
			}
		}
	};

	/**
	 * A header per day, then that day's blocks three to a row; then the friends, three to a row.
	 * Album strings are x-day-block-count and friend strings code||count.
	 */
	private void showAlbums() {
		List<String[]> rows = new ArrayList<>();
		List<String> sorted = new ArrayList<>(albums);
		Collections.sort(sorted, (a, b) -> Integer.compare(sortKey(a), sortKey(b)));
		List<String> day = new ArrayList<>();
		int currentDay = -1;
		for (String album : sorted) {
			if (sortKey(album) / 10 != currentDay) {
				addRows(rows, dayTitle(currentDay), day);
				day = new ArrayList<>();
				currentDay = sortKey(album) / 10;
			}
			day.add(album);
		}
		addRows(rows, dayTitle(currentDay), day);
		List<String> friends = new ArrayList<>();
		for (String f : friendAlbums) {
			String code = f.split("\\|\\|")[0];
			friends.add(">" + friendNames.get(code) + "||" + f);
		}
		addRows(rows, "Friends' Photos", friends);

		GridView gv = findViewById(R.id.gridview1);
		gv.setAdapter(new AlbumAdapter(this, rows, false));
	}

	/** Day 0 holds the photos taken before the first day. */
	private static String dayTitle(int day) {
		return day >= 1 ? Utilities.getMonthDayFromDay(day, true) : "Before RTX";
	}

	private static int sortKey(String album) {
		String[] parts = album.split("-");
		return Integer.parseInt(parts[1]) * 10 + Integer.parseInt(parts[2]);
	}

	private static void addRows(List<String[]> rows, String title, List<String> albums) {
		if (albums.isEmpty())
			return;
		rows.add(new String[] {"*", title});
		for (int i = 0; i < albums.size(); i += 3) {
			String[] row = {"", "", ""};
			for (int j = 0; j < 3 && i + j < albums.size(); j++)
				row[j] = albums.get(i + j);
			rows.add(row);
		}
	}

	public void uploadPhoto(View v) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Bitmap photo = null;
		int degrees = 0;
		try {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				photo = BitmapFactory.decodeStream(in);
			}
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
						: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
						: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			}
		} catch (Exception e) {
			System.out.println("Could not read the photo: " + e);
		}
		if (photo == null) {
			showMessage("The photo could not be read");
			return;
		}
		uploadButton.setEnabled(false);
		showMessage("Uploading photo...");
		PhotoHelper.getInstance().uploadImageUsingFirebase(Utilities.rotateImage(photo, degrees));
	}

	private void showMessage(String message) {
		topMessage.setText(message);
		topMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animationOut();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			animationOut();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void animationOut() {
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
