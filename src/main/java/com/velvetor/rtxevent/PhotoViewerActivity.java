/*
 * Shows one full-size photo at a time from the name list passed by the grid, with swipes or the
 * previous/next methods moving round it as a ring. Each name becomes a "photos/full/" path in
 * fullPhotos, indexed the same as photos. On every move, fetchPhotos requests the current photo
 * and its two neighbours once each, tracked in imageRequested. For lists of more than ten it also
 * drops the photos three places away from ImageKeeper. assignImage then shows whatever is cached,
 * and the BROADCAST_FULL_IMAGE_LOADED receiver retries it.
 */
package com.velvetor.rtxevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.utils.BaseActivity;
import com.velvetor.rtxevent.utils.ImageKeeper;
import com.velvetor.rtxevent.utils.OnSwipeTouchListener;
import com.velvetor.rtxevent.utils.PhotoHelper;
import com.velvetor.rtxevent.utils.TouchImageView;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity {

	/**
	 * An index into both photos and fullPhotos, kept within 0 to size-1 by the wrap logic in
	 * previousImage, nextImage and fetchPhotos.
	 */
	private int currentPhotoShowing;
	private TouchImageView imageView;
	private TextView imageNumber;
	private ArrayList<String> photos;
	private ArrayList<String> fullPhotos;
	/**
	 * One flag per index, set when a full image is requested and cleared when it is evicted, so
	 * each photo is requested only once while it is meant to be cached.
	 */
	private boolean[] imageRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemestart);
		setContentView(R.layout.photolayout);
		imageView = findViewById(R.id.image);
		RelativeLayout page = findViewById(R.id.photopage);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Utilities.formatActionBar(this, "Photo");
		// Swiping right goes back and swiping left goes forward; vertical swipes do nothing.
		imageView.setOnTouchListener(new OnSwipeTouchListener(this) {
		    public void onSwipeRight() {
		    	previousImage(null);
		    }
		    public void onSwipeLeft() {
		    	nextImage(null);
		    }
		    public void onSwipeBottom() {
		    }
		    public void onSwipeTop() {
		    }
		});
		imageNumber = findViewById(R.id.imagenumber);

		Intent intent = getIntent();
		photos = intent.getStringArrayListExtra(Constants.INTENT_IMAGE_LIST);
		// The position of the tapped grid cell; defaults to 0 when absent.
		currentPhotoShowing = intent.getIntExtra(Constants.INTENT_IMAGE_INDEX, 0);
		imageRequested = new boolean[photos.size()+1];
		fullPhotos = new ArrayList<String>();
		for(String photo : photos) {
			System.out.println("Photo name in list = " + photo);
			photo.replace("thumb", "full");
			// Built from the same name list the grid used, so position i here matches cell i
			// there.
			String path = "photos/full/" + photo;
			fullPhotos.add(path);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(Constants.BROADCAST_FULL_IMAGE_LOADED));
		// If the current photo is not cached yet, assignImage leaves the view empty and the
		// receiver fills it in once a load broadcast arrives.
		fetchPhotos();
		assignImage();
	}

	/**
	 * Any loaded image redraws the current photo while the view has none; if it is still missing
	 * the view just stays empty. A photo already shown is left as it is, keeping the user's zoom.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (((BitmapDrawable) imageView.getDrawable()).getBitmap() == null) {
				assignImage();
			}
		}};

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
			super.onDestroy();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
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

		/**
		 * Steps back one place with wrap-around: with five photos, index 0 goes to 4.
		 */
		public void previousImage(View view) {
			// Locks on the activity, the same lock fetchPhotos and assignImage take around the
			// index.
			synchronized(this) {
				currentPhotoShowing = --currentPhotoShowing;
				if (currentPhotoShowing < 0) {
					currentPhotoShowing = fullPhotos.size()-1;
				}
			}
			fetchPhotos();
			assignImage();
		}

		/**
		 * Steps forward one place with wrap-around: with five photos, index 4 goes to 0.
		 */
		public void nextImage(View view) {
			synchronized(this) {
				currentPhotoShowing = ++currentPhotoShowing;
				if (currentPhotoShowing > fullPhotos.size()-1) {
					currentPhotoShowing = 0;
				}
			}
			fetchPhotos();
			assignImage();
		}
		
		private void fetchPhotos() {
			synchronized(this) {
				// Offsets for the current photo and its two neighbours, wrapped at both ends. With
				// five photos at index 4 they give 4, 3 and 0.
				int[] deltas = new int[] {0, -1, 1};
				for (int i = 0; i < 3; i++) {
					int imageNumber = currentPhotoShowing + deltas[i]; 
					if (imageNumber < 0) {
						imageNumber = photos.size() - 1;
					}
					if (imageNumber > photos.size()-1) {
						imageNumber = 0;
					}
					String path = fullPhotos.get(imageNumber);
					if (!imageRequested[imageNumber]) {
						imageRequested[imageNumber] = true;
						System.out.println("requesting file " + path);
						PhotoHelper.getInstance().getFullImageFromFirebase(Constants.BROADCAST_FULL_IMAGE_LOADED, path);
					}
				}
	
				//if more than 10 photos, decache the images three positions away
				if (photos.size() > 10) {
					// Offsets of ±3 wrap by adding or subtracting the size. With 12 photos at
					// index 1 they give 10 and 4, so the evicted pair never overlaps the three
					// just requested.
					deltas = new int[] {-3, 3};
					for (int i = 0; i < 2; i++) {
						int imageNumber = currentPhotoShowing + deltas[i];
						if (imageNumber < 0) {
							imageNumber = imageNumber + photos.size();
						}
						if (imageNumber > photos.size()-1) {
							imageNumber = imageNumber - photos.size();
						}
						String path = fullPhotos.get(imageNumber);
						System.out.println("removing image " + path + " from cache, at index = " + imageNumber);
						// Clearing the flag lets the photo be requested again once the user comes
						// back within one place of it.
						imageRequested[imageNumber] = false;
						ImageKeeper.getInstance().removeImageFromCache(path);
					}
				}
			}
		}

		/**
		 * Shows the cached bitmap for the current path, or clears the view when it is not cached.
		 * It then sets the counter, for example "3 of 12" at index 2, and resets the zoom.
		 */
		private void assignImage() {
			synchronized(this) {
				String path = fullPhotos.get(currentPhotoShowing);
				Bitmap bitmap = ImageKeeper.getInstance().getImageFromURL(path);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageBitmap(null);
				}
				imageNumber.setText(String.format("%d of %d", currentPhotoShowing+1, fullPhotos.size()));
				imageView.resetZoom();			
			}
		}

		private void animationOut() {
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

		private void slideAnimation() {
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
}
