package com.velvetor.rtxevent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Image;
import com.velvetor.rtxevent.model.Menu_button;
import com.velvetor.rtxevent.model.Menu_respondsTo;
import com.velvetor.rtxevent.model.Menu_state;
import com.velvetor.rtxevent.model.ScreenMenu;
import com.velvetor.rtxevent.model.ScreenParameters;
import com.velvetor.rtxevent.utils.AssetsReader;
import com.velvetor.rtxevent.utils.DownloadFireBase;
import com.velvetor.rtxevent.utils.MessageKeeper;
import com.velvetor.rtxevent.utils.ShareSchedules;
import com.velvetor.rtxevent.utils.TwitterUtil;
import com.velvetor.rtxevent.utils.URLManager;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.auth.RequestToken;

public class NewMainMenu extends Activity {
	private Context context;
	private RelativeLayout screen;
	private int screenHeight;
	private int screenWidth;
	private int heightOfStatusBar;
	private int buttonWidth;
	private int buttonHeight;
	private int heightForQuote;
	private double ratioForScheduleSubMenu;
	private int menuVisible=-1; // this is what menu is visible- -1 if none
	private int menuButtonsVisible=-1; // this is what is displayed in the menu buttons part of the screen
	private ScreenParameters screenParameters;
	private URLManager urlManager; 

	private DownloadFireBase fcmStorage;
	private int filesDownloaded_config;
	private int filesDownloaded_image;
	ShareSchedules shareUpdate;
	private View mainMenuButton=null;
	private boolean downloadCanceled=false;
	private String myCurrentSchedule;
	private HashMap<String, TextView> constructedViews;


	ArrayList<Menu_button> allButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;

		setTheme(R.style.AppThemestart);
		setContentView(R.layout.testanimation);

		getActionBar().setDisplayHomeAsUpEnabled(true); // if we want to put back button in header
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		Utilities.formatActionBar(this, true);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Find the width of the device screen in DP
		// so we can use it to determine what screen size category it is
		int dpWidth = (int)Utilities.convertPixelsToDp(screenWidth, this);
		int[] screenwidths = new int[]{320,360,384,405,480,533, 540, 600, 800};
		int standardScreenWidth =0;

		// Snaps the dp width to the nearest entry in screenwidths; ties go to the larger entry.
		// For 392 dp the first entry above it is 405; 392 is 8 from 384 and 13 from 405, so 384 is
		// chosen. Widths below 320 snap to 320 or 360. Widths above 800 match nothing and leave 0.
		for (int i=0;i<9;i++) {
			if (dpWidth==screenwidths[i]) {
				standardScreenWidth=screenwidths[i];
				break;
			}
			if (i==0) continue; // skip 320 if not exact
			if (dpWidth>screenwidths[i] ) continue; // make sure each time the screen width is greater than the previous
			// once the width is below the current entry, take whichever of
			// the current and the previous entry is closer
			int diff1 = Math.abs(dpWidth-screenwidths[i-1]); //compare new number with the previous width
			int diff2 = Math.abs(dpWidth-screenwidths[i]); // compare with the current width

			if (diff1<diff2) {
				standardScreenWidth=screenwidths[i-1];
				break;
			}
			if (diff2<=diff1) {
				standardScreenWidth=screenwidths[i];
				break;
			}
		}

		// get the required height for the action bar from standard theme settings
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

		Bitmap banner = Utilities.getBitmapFromAsset(this,"skin/android-banner.png");
		// determine offset to take the middle of the banner
		int totalWidth=banner.getWidth();
		int diff = totalWidth-screenWidth;

		int horizontalOffset = diff/2;
		int maxWidth = Math.min(screenWidth, banner.getWidth());
		// Takes a full-width strip as tall as the action bar from the vertical middle of the
		// banner. A banner 300 px high with a 168 px bar starts at row 66. The banner must be at
		// least as tall as the action bar, or createBitmap throws.
		Bitmap bitmap =  Bitmap.createBitmap(banner,0,((banner.getHeight()-actionBarHeight)/2),banner.getWidth(), actionBarHeight);
		bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, actionBarHeight, true);

		// sort out the bitmap for the logo and resize it to fit within the action bar
		Bitmap logo= Utilities.getBitmapFromAsset(this,"skin/RTX_logo.png");
		logo= Utilities.resizeBitmapToFitHeight(logo, actionBarHeight);

		Bitmap finalBit = Bitmap.createBitmap(screenWidth, actionBarHeight, bitmap.getConfig());
		Canvas canvas = new Canvas(finalBit);
		canvas.drawBitmap(bitmap, 0, 0,null);
	
		// The logo has already been scaled to the bar height, so only its horizontal position has
		// to be centred.
		int horizontalSpace = (int) ((screenWidth-logo.getWidth())/2.0);
		canvas.drawBitmap(logo, horizontalSpace, 0,null);


		Drawable bitMapDrawable = new BitmapDrawable(getResources(), finalBit);
		getActionBar().setBackgroundDrawable(bitMapDrawable);

		screen = findViewById(R.id.screen);

		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		// Without the system dimension the status bar counts as 0 px.
		if (resourceId > 0)
		{
			statusBarHeight = getResources().getDimensionPixelSize(
					resourceId);
		}
		TypedArray styledAttributes = this.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
		float mActionBarHeight = styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();

		screenParameters = new ScreenParameters(screenWidth, screenHeight, 
				statusBarHeight+actionBarHeight);

		// Create the NotificationChannel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(Constants.CHANNEL_ID, "CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription("MAIN CHANNEL");
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}

		urlManager = new URLManager(this);
		shareUpdate= new ShareSchedules(this);
		shareUpdate.makeUniqueUserID(false);
		int playServicesVersion =0;
		try {
			playServicesVersion = getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
		}
		catch (Exception e) {}
		System.out.println("GOOGLE PLAY VERSION ="+playServicesVersion);
		
		String bucketName=Constants.RTX_FCM_BUCKET_NAME;
		
		fcmStorage = new DownloadFireBase(this, bucketName) {
			@Override
			public void onConfigFilesDownloaded(String fileSpec, boolean success) {
				// start downloading the other required files
				Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CHANGED_FILES, false,context);
				Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CONFIG_ONLY, false,context);

				if  (success) {
					// we will next download all the rest and files required
					// but first let's set flag to reload the schedule..
					Utilities.setPreferenceBool(Constants.NEED_TO_RELOAD_DATA, true,context); // keep setting this until finished
						// only do this if event name is not set
					if (Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, context)==false) {
						completeConfigFilesDownloaded (fileSpec, success);
					}

				}
			}

			@Override
			public void onFileDownloaded(String bucketName, boolean success) {
				// allows us to keep track of downloaded files - particularly useful for the initial download
				if (bucketName.equals("images")) {
					filesDownloaded_image++;
					System.out.println("IMAGE Downloaded - count = "+ filesDownloaded_image);

				} else {
					filesDownloaded_config++;
				}
				
			}

			@Override
			public void onImageFilesDownloaded(String fileSpec, boolean success) { 
				// indicate when we have downloaded all the new stuff
				Utilities.setPreferenceBool(Constants.RTX_EVENT_NAME, true,context);
				long currentTime =System.currentTimeMillis()/1000; // get time in seconds
				Utilities.setPreferenceDate(Constants.PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES, currentTime ,context);
	
			}

			@Override
			public void onDownloadFailed(String failedFileList) {
				// this indicates that the download failed.
				// verify is this is happening during the initial setup, then we need to abort
				if (Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, context)==true) {
					// now just set up to try again at next opportunity..
					String downloadType = Utilities.getPreferenceString(Constants.LAST_DOWNLOAD_TYPE,context);
					if (downloadType.equals("config")) {
						Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CONFIG_ONLY,true,context);
					} else {
						Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CHANGED_FILES, true, context);
					}
					// otherwise we'll just try again later.
				} else {
					// initial setup failed - tell the user and stop
					downloadFailed(failedFileList);
				}

			}

		};

		constructedViews = new HashMap<String, TextView>();
		// -- To constuct a view put ite tagname here and it can then be used. 
		// -- Otherwise constructed each time from scratch
		
		// prepare the message view used for showing how many messages at bottom

		TextView messageView = new TextView(this);
		constructedViews.put("_messageCount",messageView);

		messageView.setBackgroundResource(R.drawable.yellowcircle);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(16);
		messageView.setTypeface(Typeface.DEFAULT_BOLD);




		// Must run after screenParameters and the "_messageCount" view exist, since it builds the
		// buttons either directly or after the ad.
		showInterstitialAd();

		if (Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, this)==false) {
			MessageKeeper keeper = new MessageKeeper(this);
			// Only on a device that has not finished the first download.
			keeper.clearAllFriends(); // when creating a new event, we should delete all old friends so get rid of any old messages
			getInitialEventData();
		} else {
			// need to make sure we have the current token
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()) {
								Log.w("ContentValues", "Fetching FCM registration token failed", task.getException());
								return;
							}
							String token = task.getResult(); // this needs to be used if we send notifications
						}
					});

		}


	}

	@Override
	protected void onResume() {
		super.onResume();

		// The floor image is released on each resume and set to null, so it gets rebuilt when
		// needed.
		if (DataModel.getInstance().conventionFloor!=null) {
			// force it to be regenerated to avoid any low memory issues that might arise
			// if we allow this to continue being generated
			DataModel.getInstance().conventionFloor.recycle();
			DataModel.getInstance().conventionFloor=null;

		}
		urlManager.getMessage(); // always check for new messages
		// Comes back as a stored count; the badge view is the shared "_messageCount" view made in
		// onCreate.
		int numMessages = Utilities.getPreferenceInt(Constants.PREFERENCE_NUM_MESSAGES, this);
		long timeNow=System.currentTimeMillis()/1000; // in seconds
		// Once the reserved entry's end time has passed, the whole menu is rebuilt. setupButtons
		// then marks it inactive, so this happens once per expiry.
		if (screenParameters.reservedSpace.endTime<timeNow && screenParameters.reservedSpace.active) {
			// new time - re-do the drawings
			setupButtons();
		}
		if (numMessages>0) {
			TextView messageView = constructedViews.get("_messageCount");
			messageView.setText(String.format("%d",numMessages));
			messageView.setVisibility(View.VISIBLE);
		} else {
			// if there aren't any new messages, make sure the flag is hidden
			TextView messageView = constructedViews.get("_messageCount");
			messageView.setVisibility(View.INVISIBLE);
		}

		shareUpdate.saveMyPlan(); // just in case anything has changed


		// A finished config download sets this flag; the image files are moved on the next resume
		// or menu action, whichever comes first.
		if (Utilities.getPreferenceBool(Constants.NEED_TO_RELOAD_DATA, context)==true) {
			// new files were downloaded - move the image files into place
			Utilities.setPreferenceBool(Constants.NEED_TO_RELOAD_DATA, false,context);
			boolean addMissingFilesOnly = true;
			// After a config-only retry this flag is set, which makes the move process all files
			// rather than only missing ones.
			if (Utilities.getPreferenceBool(Constants.DO_NOT_CHECK_IMAGE_FILES, this)==true) {
				addMissingFilesOnly = false;
			}
			// always set this back to false as we only use it when setting up
			Utilities.setPreferenceBool(Constants.DO_NOT_CHECK_IMAGE_FILES, false,this);
			fcmStorage.moveImageFiles(addMissingFilesOnly);

		} else {
			// we need to check for new files since the last time we checked..
			// only check if more time has passed than the set interval.
			double timeSinceLast = timeNow - Utilities.getPreferenceDate(Constants.PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES,this) ;
			boolean checkTime = false;
			if (timeSinceLast>DataModel.getInstance().getConfigValueInt("TimeBetweenFileChecks")*60) checkTime=true;
			if (Constants.RELOAD_EVERY_TIME) checkTime=true; // this is if you want the files to be reloaded every time
			// RTX_EVENT_NAME stays false until the first full download ends, and that download is
			// started from the dialog in onCreate.
			if (Utilities.getPreferenceBool(Constants.RTX_EVENT_NAME, this)==false) checkTime=false; // the initial download is started elsewhere

			if (Utilities.getPreferenceBool(Constants.NEED_TO_DOWNLOAD_CHANGED_FILES, this)==true || checkTime==true) {
				Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CHANGED_FILES, false,context);

				// The check time is stored before the download starts, so a later failure does not
				// cause another check until the interval passes again, unless onDownloadFailed
				// sets a retry flag.
				Utilities.setPreferenceDate(Constants.PREFERENCE_LAST_TIME_CHECKED_FOR_NEW_FILES, timeNow ,this);
				fcmStorage.downloadRequiredFiles();
			} else {
				// we weren't able to download the config files last time
				if (Utilities.getPreferenceBool(Constants.NEED_TO_DOWNLOAD_CONFIG_ONLY, this)==true) {
					Utilities.setPreferenceBool(Constants.DO_NOT_CHECK_IMAGE_FILES, true,this);
					Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CONFIG_ONLY, false ,context);
					fcmStorage.downloadRequiredFiles(); // attempt a re-download

				}
			}

		}

	}


	public void doAction(String actionTo) {
		// if files still have to be moved, start that first
		if (Utilities.getPreferenceBool(Constants.NEED_TO_RELOAD_DATA, context)==true) {
			Utilities.setPreferenceBool(Constants.NEED_TO_RELOAD_DATA, false,context);
			boolean addMissingFilesOnly = true;
			if (Utilities.getPreferenceBool(Constants.DO_NOT_CHECK_IMAGE_FILES, this)==true) {
				addMissingFilesOnly = false;
			}
			// always set this back to false as we only use it when setting up
			Utilities.setPreferenceBool(Constants.DO_NOT_CHECK_IMAGE_FILES, false,this);
			fcmStorage.moveImageFiles(addMissingFilesOnly);

		}
		
		// Each action name is compared on its own; a name that matches none of them does nothing
		// here.
		if (actionTo.equals("photos")) {
			Intent gotoPhotos = new Intent(this, PhotoAlbumActivity.class);
			startActivity(gotoPhotos);

			slideAnimation();
		}
		if (actionTo.equals("myschedule")) {
			Intent gotoPanels = new Intent(context, ScheduleViewActivity.class);
			gotoPanels.putExtra(Constants.INTENT_EVENT_TYPE, -1);
			gotoPanels.putExtra(Constants.INTENT_MY_CALENDAR,true);
			startActivity(gotoPanels);
			
			slideAnimation();
		}


		if (actionTo.equals("friends")) {

			Intent gotoFriends = new Intent(this, ChooseFriendSchedule.class);
			startActivity(gotoFriends);

			slideAnimation();
		}

		if (actionTo.equals("twitter")) {
			login();
		}
		if (actionTo.equals("exhibitors")) {	
			Intent gotoExhibitors = new Intent(this, ExhibitorListActivity.class);
			startActivity(gotoExhibitors);
			slideAnimation();
		}
		if (actionTo.equals("guests")) {	
			Intent gotoGuests = new Intent(this, PeopleListActivity.class);
			startActivity(gotoGuests);
			slideAnimation();
		}
		if (actionTo.equals("messages")) {	
			
			Intent gotoMessages = new Intent(this, ShowMessageActivity.class);
			gotoMessages.putExtra(Constants.INTENT_INFO_TYPE,"messages");

			startActivity(gotoMessages);
			slideAnimation();
		}
		
		if (actionTo.equals("austin")) {	
			Intent gotoHotelmap = new Intent(this, MapActivity.class);
			startActivity(gotoHotelmap);
			slideAnimation();
		}
		
		if (actionTo.equals("convention")) {	
			Intent gotoConventionmap = new Intent(this, ConventionMapActivity.class);
			startActivity(gotoConventionmap);
			slideAnimation();
		}

		if (actionTo.equals("faq")) {	
			Intent gotoInfo = new Intent(this, InfoActivity.class);
			gotoInfo.putExtra(Constants.INTENT_INFO_TYPE,"faq");
			startActivity(gotoInfo);
			slideAnimation();
		}

		if (actionTo.equals("covid")) {
			Intent gotoInfo = new Intent(this, InfoActivity.class);
			gotoInfo.putExtra(Constants.INTENT_INFO_TYPE,"covid");
			startActivity(gotoInfo);
			slideAnimation();

		}

		if (actionTo.equals("security")) {
			Intent gotoInfo = new Intent(this, InfoActivity.class);
			gotoInfo.putExtra(Constants.INTENT_INFO_TYPE,"security");
			startActivity(gotoInfo);
			slideAnimation();
		}

		if (actionTo.equals("store")) {	
			Intent gotoStore = new Intent(this, StoreCategoryList.class);
			gotoStore.putExtra(Constants.INTENT_STORE_GROUP,"RTX");
			startActivity(gotoStore);
			slideAnimation();
		}
		if (actionTo.equals("coop")) {	
			Intent gotoStore = new Intent(this, StoreCategoryList.class);
			gotoStore.putExtra(Constants.INTENT_STORE_GROUP,"Coop");
			startActivity(gotoStore);
			slideAnimation();
		}
		
		
		if (actionTo.equals("registration")) {	
			Intent gotoRegister = new Intent(this, InfoActivity.class);
			gotoRegister.putExtra(Constants.INTENT_INFO_TYPE,"guidelines");
			startActivity(gotoRegister);
			slideAnimation();
		}
		if (actionTo.equals("tips")) {	
			Intent gotoTips = new Intent(this, InfoActivity.class);
			gotoTips.putExtra(Constants.INTENT_INFO_TYPE,"tips");
			startActivity(gotoTips);
			slideAnimation();
		}
		if (actionTo.equals("panels")) {	
			Intent gotoPanels = new Intent(this, ScheduleViewActivity.class);
			gotoPanels.putExtra(Constants.INTENT_EVENT_TYPE, 1);
			startActivity(gotoPanels);
			slideAnimation();
		}
		if (actionTo.equals("autographs")) {	
			Intent gotoAutographs = new Intent(this, ScheduleViewActivity.class);
			gotoAutographs.putExtra(Constants.INTENT_EVENT_TYPE,4);
			startActivity(gotoAutographs);
			slideAnimation();
		}
		
		if (actionTo.equals("evening")) {	
			Intent gotoEvening = new Intent(this, ScheduleViewActivity.class);
			gotoEvening.putExtra(Constants.INTENT_EVENT_TYPE, 2);
			startActivity(gotoEvening);
			slideAnimation();
		}
		if (actionTo.equals("centerstage")) {	
			Intent gotoCenterStage = new Intent(this, ScheduleViewActivity.class);
			gotoCenterStage.putExtra(Constants.INTENT_EVENT_TYPE, 3);
			startActivity(gotoCenterStage);
			slideAnimation();
		}
		if (actionTo.equals("allevents")) {	
			Intent gotoEvents = new Intent(this, ScheduleViewActivity.class);
			gotoEvents.putExtra(Constants.INTENT_EVENT_TYPE,-1);
			startActivity(gotoEvents);
			slideAnimation();
		}
		
		if (actionTo.equals("places")) {
			Intent gotoPlaces = new Intent(this, PlacesListActivity.class);
			startActivity(gotoPlaces);
			slideAnimation();
		}
		
		if (actionTo.equals("eventchanges")) {
			boolean showLineUpdates = DataModel.getInstance().getConfigValueBoolean("ShowLineUpdateScreen");
			Intent gotoEventChanges = new Intent(this, showLineUpdates ? ShowLineUpdates.class : ChangeListActivity.class);
			startActivity(gotoEventChanges);
			slideAnimation();
		}
		
		
		
	}

	private void login() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean isLoggedIn = prefs.getBoolean(Constants.PREFERENCE_TWITTER_IS_LOGGED_IN, false);

		if (!isLoggedIn) {
			// Not logged in yet: the request token is fetched on a background thread and its
			// authentication URL is opened in the browser. A null token opens nothing.
			new TwitterAuthenticateTask().execute();
		} else {

			Intent gotoTwitter = new Intent(this, TwitterActivity.class);
			gotoTwitter.putExtra(Constants.STRING_EXTRA_TWITTER_LOGGED_IN, true);
			startActivity(gotoTwitter);

			slideAnimation();

		}
	}
	class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

		@Override
		protected void onPostExecute(RequestToken requestToken) {
			if (requestToken != null) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken
						.getAuthenticationURL()));
				startActivity(webIntent);

				slideAnimation();
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			return TwitterUtil.getInstance().getRequestToken();
		}

	}
	private void slideAnimation() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}


	private void setupButtons() {
		// remove all existing views first - don't assume it is fresh
		screen.removeAllViews();
		screenParameters.resetGridSize(); // make fresh

		try { 
			DataModel.getInstance().getMenuSpec();
			JSONObject menuSpec = new JSONObject(DataModel.getInstance().getMenuSpec());

			JSONArray buttonSpec = menuSpec.getJSONArray("menuspec");
			ScreenMenu screenMenu = ScreenMenu.getInstance();
			
			if (menuSpec.has("shrinkAllButtons") ) {
				double shrinkTo=menuSpec.getDouble("shrinkAllButtons");
				 screenParameters.setShrinkize(shrinkTo);
					
			}
			
			if (menuSpec.has("background")) {
				// do the background section to define what is on the background of the buttons
				String name = menuSpec.getString("background");
				Resources res = getResources();
				int resID = res.getIdentifier(name, "drawable", getPackageName());

				Drawable drawable=AssetsReader.getDrawableFromAssets(context, name); // name is the same whether from assets or drawable-xhdpi
				screen.setBackgroundDrawable(drawable);

			}
			// get reserved space
			boolean reservedActive=false;
			if (menuSpec.has("reserved")) {
				JSONObject reservedSpaceData = menuSpec.getJSONObject("reserved");
				String imagename = reservedSpaceData.getString("imagename");
				int drawableID = getResources().getIdentifier(imagename, "drawable", this.getPackageName());

				screenParameters.reservedSpace.drawable = drawableID;

				Drawable drawable=AssetsReader.getDrawableFromAssets(context, imagename); // name is the same whether from assets or drawable-xhdpi
				// todo we need to verify that the drawable is not null
				
				screenParameters.reservedSpace.actualDrawable= drawable;
				int vertical = reservedSpaceData.getInt("vertical");
				screenParameters.reservedSpace.height=vertical;
				if (reservedSpaceData.has("start_time")) {
					screenParameters.reservedSpace.startTime= reservedSpaceData.getLong("start_time");
				} else {
					screenParameters.reservedSpace.startTime = 0;
				}
				if (reservedSpaceData.has("end_time")) {
					screenParameters.reservedSpace.endTime= reservedSpaceData.getLong("end_time");
				} else {
					screenParameters.reservedSpace.endTime = 999999999;
				}
				if (reservedSpaceData.has("url")) {
					screenParameters.reservedSpace.url=reservedSpaceData.getString("url");
				}
								
				long timeNow=System.currentTimeMillis()/1000; // in seconds
				// Active only strictly between start_time and end_time, in seconds. Without
				// start_time it starts at 0; without end_time it ends at 999999999.
				if (timeNow>screenParameters.reservedSpace.startTime
						&& timeNow<screenParameters.reservedSpace.endTime) {
					reservedActive=true;
				} else {
					// A zero height keeps an expired or not-yet-started entry from taking menu
					// space when the grid is sized below.
					screenParameters.reservedSpace.height = 0; // make sure this is not "reserved" if out of range
				}
			}
			screenParameters.reservedSpace.active=reservedActive;
			// Now do check from the menu spec to see how big the screen needs to be 
			// Make sure that it is not going to exceed the number of available grid pixels
			// Becase there are no conditions, we aren't allowed to create something that won't fit in the
			// menu area of the screen
			// Reserved space spot is already checked
			Utilities.fixGridSizeIfNeeded(buttonSpec,screenParameters);
			allButtons=new ArrayList<Menu_button>();
			// When active, the reserved button is created first and so always gets index 0 and
			// view id 0. It starts in state INITIAL at startVertical, is pressable and carries the
			// reserved url.
			if (reservedActive==true) {
				// check if reserved space is set

				Menu_state reservedStates[] = new Menu_state[1];
				reservedStates[0] = new Menu_state("INITIAL", 0,screenParameters.reservedSpace.startVertical,1.0,false,"","",true,null, false,screenParameters.reservedSpace.url);
				HashMap<String,String> reservedResponses = new HashMap<String, String>();
				reservedResponses.put("initial", "INITIAL");
				Menu_respondsTo reservedRespondsTo = new Menu_respondsTo(reservedResponses);
				Menu_button reservedButton = createNewButton("reserved",screenParameters.reservedSpace.drawable,-1,
						reservedStates, reservedRespondsTo, new Point(24,screenParameters.reservedSpace.height),0,1.0,false,false);
				reservedButton.defaultDrawablename= screenParameters.reservedSpace.actualDrawable;
				reservedButton.selectedDrawableName=null; // we will only have one drawable in this case

				reservedButton.respondToEvent("initial"); 
				
			}

			screenMenu.setAllButtons(allButtons);
			

			// Menu handler has been initiated
			// get ready to parse the JSON
			int maxlayer=999999;
			int minlayer=0;
			// Feed the parser 1 layer at a time. This is so that we can do something with a layer
			// before we feed the next layer.
			for (int level=maxlayer;level>=minlayer;) {
				// Starting at -1 means a pass that finds no lower layer ends the loop, even when
				// some layer numbers are skipped.
				int nextLowerLayer=-1;
				// For every level, look for a button that matches this level.
				// A button might not match because it is either
				// a. Is on a HIGHER level
				// b. Is on a LOWER level and will be parsed later,
				// In this case, we need a check that determines the next "new" level
				// EXCEPT if no new level, then we set next lowerlayer to be level -1
				for (int i=0;i<buttonSpec.length();i++) {
					// x is 1 when the button was built on this pass and 0 when it belongs to
					// another layer; y is always that button's layer.
					Point thisLevel = parseButtonSpec(buttonSpec.getJSONObject(i),level);
					if (thisLevel.x==0) {
						// This is a new layer - figure out where to go next
						if (thisLevel.y<level && thisLevel.y>nextLowerLayer) {
							nextLowerLayer=thisLevel.y;
						}
						if (thisLevel.y<minlayer) {
							minlayer=thisLevel.y; // set up a new "min" so we won't assume it stops somewhere
						}
					}
				}
				// if no new level was found, we set to next lower level to -1
				// this way the for loop will exit if there wasn't anything found in this
				// round which can happen if on level is "skipped" 
				level = nextLowerLayer;
				
			}

		} catch (Exception e) {
			System.out.println("JSON ERROR  = "+e.toString());
		}
	}

	private Menu_button createNewButton(String buttonID,int selectedDrawable,int secondDrawable, 
			Menu_state[] states,Menu_respondsTo respondsTo,Point dim,int layer,double sizeChange,boolean
			fillToBottom, boolean noShrink) {
		TextView buttonView;
		
		// figure out if this button is already build
		if (buttonID.startsWith("_")) {
			// re-use something that was already constructed
			buttonView = constructedViews.get(buttonID);
		} else {
			// otherwise construct a fresh text view
			buttonView = new TextView(this);
		}
		
		buttonView.setClickable(true);
		buttonView.setAlpha(0.0f); // made it invisible as sometimes text shows before the colour..


		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is sent to every button before the pressed button's action runs, so
				// the state changes from this tap are applied first.
				sendEventsToButtons(v);
				performAction(v);
			}
		});

		// listen for when the button is touched or released
		buttonView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Menu_button mb = buttonFromView(v);
				int action=event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN: {
						if (mb.isPressable) {
							if (mb.selecteddrawable==mb.defaultdrawable) {
								// fade it out a bit so that user can see that is starting to change
								// don't do this if there is a graphics
								v.setAlpha(0.6f);
								mb.changeButtonSizeWhenPressed();

							} else {
								v.setBackgroundDrawable(mb.selectedDrawableName);
							}

						}
						break;}
					case MotionEvent.ACTION_UP: {
						// reset the alpha and size
						if (mb.selecteddrawable==mb.defaultdrawable) {
							v.setAlpha(1.0f);
							mb.resetButtonSize();
						} else {
							v.setAlpha(1.0f);
							mb.resetButtonSize();
						}


						break;
					}

					// ACTION_MOVE and ACTION_CANCEL land here, so dragging or cancelling restores
					// alpha, size and the default background.
					default: {
						v.setAlpha(1.0f);
						mb.resetButtonSize();
						v.setBackgroundDrawable(mb.defaultDrawablename);
						break;	
					}
				}


				// Returning false leaves the touch unconsumed, so the click listener still gets
				// the tap after this pressed-state feedback.
				return false;

			}});

		Menu_button menuButton = new Menu_button(buttonID,dim,states,respondsTo,buttonView,selectedDrawable,secondDrawable,layer,sizeChange,fillToBottom,noShrink);
		if (!buttonID.contains("LAYER")) {
			menuButton.setButtonSize(dim.x, dim.y,this,screen,screenParameters);
		}
		allButtons.add(menuButton);

		// The view id is the button's index in allButtons. performAction, sendEventsToButtons,
		// buttonFromView and isButtonPressable all look the button up by this id, so buttons are
		// only ever appended, and the list is recreated at the same time as the screen.
		buttonView.setId(allButtons.size()-1);

		return menuButton;
	}
	private void performAction(View v) {
	
		// A button can both run an action and open a URL; the URL is opened after the action.
		Menu_button mb = allButtons.get(v.getId());
		String actionTo=mb.actionTaken();

		if (actionTo.length()>0) {
			doAction(actionTo);
		}
		// check if a URL is required
		String urlDesired = mb.getUrl();
		if (urlDesired.length()>0) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlDesired));
			startActivity(browserIntent);
			
			String timeZone = TimeZone.getDefault().getDisplayName();
			// The press is also reported with the device's default time zone name.
			urlManager.bannerPressed(urlDesired, timeZone);
		}
	}


	private void sendEventsToButtons(View v) {
		// send an event "navigate" to all buttons - they are responsible for deciding to 
		// respond or ignore
		Menu_button mb = allButtons.get(v.getId());
		//This is the button we pressed - of course. 
		// It is responsible to generate an event that can be sent out to the other buttons
		if (isButtonPressable(v)) {

			// The event goes to every button, including the pressed one, and only while its
			// current state is pressable.
			String nextEvent = mb.eventTriggered();
			for (Menu_button button: allButtons) {
				button.respondToEvent(nextEvent);
			}

		}
	}

	private Menu_button buttonFromView(View v) {
		return allButtons.get(v.getId());
	}

	private boolean isButtonPressable(View v) {
		Menu_button mb = allButtons.get(v.getId());
		Menu_state ms = mb.states.get(mb.currentState);
		return ms.isPressable;
	}

	private Point parseButtonSpec(JSONObject jObj,int level) throws JSONException {

		JSONObject buttonInfo = jObj.getJSONObject("info");
		JSONArray states = jObj.getJSONArray("states");
		JSONArray respondto = jObj.getJSONArray("respondto");
		int thisLayer =buttonInfo.getInt("layer");
		if (thisLayer!=level) {

			return new Point(0,thisLayer);
		}
		Menu_state[] menuStates = new Menu_state[states.length()];
		for (int i=0;i<states.length();i++) {
			JSONObject currState = states.getJSONObject(i);
			String stateName = currState.getString("state");
			int atX = currState.getInt("x");
			int atY = currState.getInt("y");
			double alpha = currState.getDouble("alpha");
			boolean useAltImage = currState.getBoolean("showAltImage");
			String sendEvent = currState.getString("sendEvent");
			String actionTaken = currState.getString("action");
			boolean isPressable=currState.getBoolean("isPressable");
			Point newsize = null;
			if (currState.has("newsize")) {
				// only do this if there is a "newsize" defined
				JSONObject jNewsize = currState.getJSONObject("newsize");
				int newWidth = jNewsize.getInt("width");
				int newHeight = jNewsize.getInt("height");
				newsize= new Point(newWidth,newHeight);
			}
			boolean isRelative=false;
			if (currState.has("isRelative")) {
				isRelative = currState.getBoolean("isRelative");
			}

			String url = "";
			if(currState.has("url")) {
				url= currState.getString("url");
			}

			Menu_state menuState = new Menu_state(stateName, atX, atY,alpha,useAltImage, sendEvent, actionTaken,isPressable,
					newsize,isRelative,url);
			menuStates[i] = menuState;
			
			if (currState.has("image")) {
				JSONObject jImageData = currState.getJSONObject("image");
				String imageName = jImageData.getString("imagename");
				String altImageName=null;
				if (jImageData.has("altImagename")) {
					altImageName = jImageData.getString("altImagename");
				}
				int imageValue = getResources().getIdentifier(imageName, "drawable", getPackageName());
				int altImageValue = altImageName==null ? -1 : getResources().getIdentifier(altImageName, "drawable", getPackageName());

				menuState.setImageName(imageValue, altImageValue);

				Drawable drawable = AssetsReader.getDrawableFromAssets(context, imageName);
				Drawable altDrawable = AssetsReader.getDrawableFromAssets(context, altImageName);

				menuState.imageDrawableName=drawable;
				menuState.altImageDrawableName=altDrawable;

			}
		}
		String[] eventTypes = new String[respondto.length()];
		String[] eventGoTo = new String[respondto.length()];

		HashMap<String, String> responses = new HashMap<String, String>();	
		for (int i = 0;i<respondto.length();i++) {
			JSONObject response=respondto.getJSONObject(i);
			// "event" may list several events separated by commas. If the same event appears
			// again, the later entry's state wins.
			String[] events = response.getString("event").split(",");
			String goTo = response.getString("state");

			for (String key:events) {
				responses.put(key, goTo);
			}

		}
		Menu_respondsTo respondsTo = new Menu_respondsTo(responses);
		String buttonName = jObj.getString("buttonID");
		String imageName = buttonInfo.getString("imagename");
		// In info, altImagename is required; an empty string means no alternate image (-1). Inside
		// a state's image block it is optional and null when absent.
		String altImageName = buttonInfo.getString("altImagename");
		int width = buttonInfo.getInt("width");
		int height = buttonInfo.getInt("height");
		double sizeChange=0;
		if (buttonInfo.has("sizechange")) {
			sizeChange = buttonInfo.getDouble("sizechange");
		}
		boolean fillToBottom=false;
		if (buttonInfo.has("fillToBottom")) {
			fillToBottom = buttonInfo.getBoolean("fillToBottom");
		}
		// Only the presence of noShrink counts; its value is ignored.
		boolean noShrink = buttonInfo.has("noShrink");
	
		int imageValue = getResources().getIdentifier(imageName, "drawable", getPackageName());
		int altImageValue;
		if (altImageName.length()==0) {
		
			altImageValue = -1;
		} else {
			altImageValue = 
					getResources().getIdentifier(altImageName, "drawable", getPackageName());
		}
	
		
	
		Menu_button mb = createNewButton(buttonName,imageValue,altImageValue,menuStates,respondsTo, new Point(width,height),
				thisLayer,sizeChange,fillToBottom,noShrink);
		Drawable drawable = AssetsReader.getDrawableFromAssets(context, imageName);
		Drawable altDrawable = AssetsReader.getDrawableFromAssets(context, altImageName);

		
		mb.defaultDrawablename=drawable;
		mb.selectedDrawableName=altDrawable;
		mb.respondToEvent("initial"); 
		return new Point(1, thisLayer); // tell it we parsed one to this level
	}

	private void askAdminPassword() {
		// The dialog is only shown while this preference is false. A matching entry, compared
		// without regard to case, sets it to true.
		if (Utilities.getPreferenceBool(Constants.PREFERENCE_GUARDIAN_PASSWORD, this)==false) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			TextView tv = new TextView(context);
			tv.setTextSize(16);
			alertDialog.setCustomTitle(tv);

			tv.setText("Enter an admin password");
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			alertDialog.setView(input);

			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					// check the entered admin password
					String adminAttempt = input.getText().toString(); // this needs to be converted to lowercase before checking
					adminAttempt=adminAttempt.toLowerCase();
					if (adminAttempt.equals(Constants.PREFERENCE_GUARDIAN_PASSWORD.toLowerCase())) {
						// set permission on
						Utilities.setPreferenceBool(Constants.PREFERENCE_GUARDIAN_PASSWORD,true, context);
					}
				}
			});

			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			alertDialog.show();
		}

	}

	private void getInitialEventData() {
		// ask the user before downloading the event schedule
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Get RTX Event Schedule");
		alertDialog.setMessage("Ready to download the RTX Schedule");
		// Not cancelable, so the first setup only continues through one of the two buttons.
		alertDialog.setCancelable(false); // this forces them to pick a button before continuing
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				// start the download and show its progress
				filesDownloaded_config=0;
				fcmStorage.downloadRequiredFiles();
				String[] fileParts = Constants.CONFIG_FILES.split(",");

				// The expected total is the number of comma-separated names in CONFIG_FILES.
				showProgress(fileParts.length, "Getting the RTX Schedule.....","config");
			}});

		alertDialog.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// here is when they don't agree. Need to cancel the whole thing.
				finish();
			}
		});

		alertDialog.show();

	}

	// check the values of filesDownloaded_image 

	private void showProgress (final int totalFilesNeeded, String title, final String typeOfFiles) {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(title);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(totalFilesNeeded);
		progress.setProgress(0);
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progress.cancel(); // close the dialog
				stopInitialDownload();
			}
		});
		// reset the progress bar display
		progress.show();
		// Polls the chosen counter every 200 ms and ends when it reaches totalFilesNeeded or the
		// download is cancelled. A total of 0 closes the dialog at once.
		new Thread() {  // need a new thread or the loop will lock up the display
			public void run() {
				int filesDownloaded=0;
				if (typeOfFiles.equals("config")) {
					filesDownloaded=filesDownloaded_config;
				} else {
					filesDownloaded=filesDownloaded_image;
				}
				while (filesDownloaded<totalFilesNeeded ) {
					// Update the progress bar
					if (downloadCanceled==true) {
						break;
					}
					try {
						sleep(200); // delay the update for smoothness
						progress.setProgress(filesDownloaded); 
						System.out.println("CONFIG: "+filesDownloaded+" required = "+totalFilesNeeded);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (typeOfFiles.equals("config")) {
						filesDownloaded=filesDownloaded_config;
					} else {
						filesDownloaded=filesDownloaded_image;
					}
				}

				progress.cancel(); //close the dialog
			}
		}.start();    
	}
	
	private void completeConfigFilesDownloaded (String fileSpec, boolean success) {

		// start moving files.
		filesDownloaded_image=0;
		int totalFiles = fcmStorage.moveImageFiles(true);
		showProgress (totalFiles,"Getting other required files....","images");

	}

	// User has decided to cancel the download - so clear the flag and exit
	private void stopInitialDownload () {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Get RTX Event Schedule");
		alertDialog.setMessage("You have chosen to cancel the update. Next time you start,"+
				"the update will continue.");
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				// Stops the polling thread in showProgress. RTX_EVENT_NAME is still false, so the
				// next start begins the setup again.
				downloadCanceled=true;
				// turn off the service
				fcmStorage.cancelDownloadingFiles();
				// drop out of the app and force them to come back.
				finish();
			}});
		alertDialog.show();

	}
	// show notification that the download failed
	private void downloadFailed (String failedFileList ) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Get RTX Event Schedule");
		alertDialog.setMessage("Unable to get the files required:"+failedFileList+" Please try again later.");
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				downloadCanceled=true;
				// turn off the service
				fcmStorage.cancelDownloadingFiles();
				finish();
			}});
		alertDialog.show();

	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("alert");
			Intent pushIntent = new Intent(context, PushNotification.class);
			pushIntent.putExtra("title", title);
			pushIntent.putExtra("alert", message);
			startActivity(pushIntent);
		}
	};

	private void showInterstitialAd() {
		boolean showAd = DataModel.getInstance().getConfigValueBoolean("ShowAd");
		if (showAd==false) {
			setupButtons();
		} else {


			// if the interstitial ad is running, then we create buttons after the ad is over.
			long timeToShowInMilliseconds = DataModel.getInstance().getConfigValueLong("DurationOfAd");
			// 0 and anything above 3000 ms become 3000 ms; 5000 becomes 3000.
			if (timeToShowInMilliseconds==0 ||
					timeToShowInMilliseconds>3000) timeToShowInMilliseconds=3000; // hardcode a max of 3 seconds
			
			final long adDuration=timeToShowInMilliseconds;

			ImageView adView = new ImageView(this);
			Drawable defaultDrawable = AssetsReader.getDrawableFromAssets(context, "no_person");
			
			String hexColor = DataModel.getInstance().getConfigValue("AdBackgroundColor");
			int color=0;
			if (hexColor.length()==0) {
				hexColor="#ffffff"; // default to white
			} else {
				hexColor = "#"+hexColor;
			}
			// The config value is given without "#"; Color.parseColor throws on a malformed value.
			color = Color.parseColor(hexColor);
			
			String imageID = DataModel.getInstance().getConfigValue("AdImageID");
			
			Image imageValues = DataModel.getInstance().getIndex().getImage(imageID);
			if (imageValues==null) {
				// we had an error finding the image
				setupButtons();
				return;
			}

			Bitmap adBitmap = Utilities.getImageFromFile(imageValues.imageName,context,"exhibitors");
			int imageHeight = adBitmap == null ? defaultDrawable.getIntrinsicHeight() : adBitmap.getHeight();
			int imageWidth = adBitmap == null ? defaultDrawable.getIntrinsicWidth() : adBitmap.getWidth();
			int myWidth = screenParameters.screenWidth;
			// The image is first scaled to the full screen width. A 600x400 image on a 1080x1920
			// screen gives height 720; that fits within 1920-120, so it is shown 1080x720 with a
			// top margin of (1920-720-120)/2 = 540.
			int heightCheck = (int) ((double) myWidth/imageWidth*imageHeight);
			int imageTop;
			int usedHeight;
			int usedWidth;
			int finalMyWidth = myWidth;
			// An image too tall for that is scaled to the full screen height instead. A 400x1200
			// image on the same screen gets scale 1.6, width 640 and left margin (1080-640)/2 =
			// 220.
			if (heightCheck>screenParameters.screenHeight-120) {
				// the height is greater than what we have to work with
				// get our height from max available height and do the same thing as above
				usedHeight = screenParameters.screenHeight;

				double scaleFactor = (double) usedHeight/imageHeight;
				usedWidth=(int) (scaleFactor*imageWidth);
				
				finalMyWidth=usedWidth;
			} else {
				usedHeight=heightCheck; // will be above the buttons
			}

			double leftSpaceLeft = screenParameters.screenWidth-finalMyWidth;
			leftSpaceLeft = leftSpaceLeft/2.0;
			int leftMargin=(int)(leftSpaceLeft);
			double topSpaceLeft = screenParameters.screenHeight-usedHeight-120;
			topSpaceLeft = topSpaceLeft/2.0;
			int topMargin=(int)(topSpaceLeft);

			if (adBitmap == null) {
				adView.setImageDrawable(defaultDrawable);
			} else {
				adView.setImageBitmap(adBitmap);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(finalMyWidth, usedHeight);

			params.setMargins(leftMargin, topMargin, leftMargin, topMargin);
			screen.addView(adView,params);

			screen.setBackgroundColor(color);
			adView.animate().setDuration(adDuration); // set the amount of time, in milliseconds
			// The buttons are only built when this timer ends; finally makes sure that also
			// happens when the sleep is interrupted.
			Thread timer = new Thread () {
				public void run() {
					try {
						sleep(adDuration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// build the buttons on the main UI thread
						setupOnMainThread();
					}
				}
			};
			timer.start();
		}
	}

	private void setupOnMainThread() {
		// Views may only be changed on the main thread, so the rebuild is posted to the main
		// looper.
		Handler handler = new Handler(context.getMainLooper());

		handler.post(new Runnable(){
			public void run(){
				setupButtons();
			}
		});

	}

}
