/*
 * Shows tweets from three sources in one list: the main account's timeline (1), a hashtag search
 * (2) and the lines account's timeline (3), with a button for each. Startup gets or restores an
 * OAuth access token in TwitterGetAccessTokenTask, and its completion starts
 * TwitterUpdateStatusTask. That task fetches a page of statuses older or newer than the ids
 * already held, merges it into that source's list, records the new bounds and starts image
 * downloads. On success refreshList rebuilds the adapter. State for each source lives in arrays
 * indexed by twitterAccount, and slot 0 is never selected. Local broadcasts request older pages or
 * signal that images arrived, and a compose dialog posts a tweet.
 */
package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.DownloadImageTask;
import com.velvetor.rtxevent.utils.ImageKeeper;
import com.velvetor.rtxevent.utils.MessageKeeper;
import com.velvetor.rtxevent.utils.TwitterUtil;
import com.velvetor.rtxevent.utils.Utilities;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterActivity extends BaseListActivity {

	/**
	 * Rebuilt on every refreshList; the item click listener reads it to map a tapped row back to a
	 * status.
	 */
	private TwitterStatusAdapter listAdapter;
	private TextView user;
	private Menu menu;
	// 1 for official account, 2 for hashtag query, 3 for lines account
	private int twitterAccount = 1;
	ProgressDialog mDialog;
	/**
	 * Scratch field that the background fetch writes while it reads the oldest status of the
	 * merged list.
	 */
	twitter4j.Status status;
	/**
	 * Ids of the newest (firstID) and oldest (lastID) status held for each source, or -1 before
	 * any non-empty page has arrived.
	 */
	private Long firstID[];
	private Long lastID[];
	private int numTweets[];
	/**
	 * Row that was first visible when the user left a source; refreshList uses it once, then
	 * resets the slot to -1.
	 */
	private int lastPosition[];
	List<twitter4j.Status> queryStatuses; // query statuses
	List<twitter4j.Status> userStatuses; // user statuses 
	/**
	 * Holds the latest fetched page. Every fetch overwrites it, for whichever source it serves.
	 */
	List<twitter4j.Status> newStatuses; // new statuses
	/**
	 * Scratch list used to prepend newer statuses ahead of the ones already held.
	 */
	List<twitter4j.Status> tempList;
	List<twitter4j.Status> lineStatuses; // lines account statuses
	private int lastListSize[] = {-1, -1, -1, -1}; // by twitterAccount, like firstID

    @Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    // The theme is set before setContentView so the layout is inflated with it.
	    setTheme(R.style.AppThemestart);
		setContentView(R.layout.twitterview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    Utilities.formatActionBar(this, "Twitter");
	    
        // The main account is highlighted first because twitterAccount starts at 1.
        setButtonStatus(R.id.rtxevent, true);
        setButtonStatus(R.id.rtx2014, false);
        setButtonStatus(R.id.rtxlines, false);
        
        // set the buttons for the appropriate account
        TextView event = findViewById(R.id.rtxevent);
        TextView lines = findViewById(R.id.rtxlines);
        TextView rtx = findViewById(R.id.rtx2014);
        event.setText("@" + Constants.Twitter_MAIN_ACCOUNT);
        lines.setText("@" + Constants.TWITTER_LINES_ACCOUNT);
        rtx.setText(Constants.TWITTER_HASHTAG);
        
        userStatuses = new ArrayList<twitter4j.Status>();
        queryStatuses = new ArrayList<twitter4j.Status>();
        lineStatuses = new ArrayList<twitter4j.Status>();
        tempList = new ArrayList<twitter4j.Status>();
	    
	    // Four slots, so indices 1 to 3 match twitterAccount values directly.
	    firstID = new Long[4];
        lastID = new Long[4];
        numTweets = new int[4];
        lastPosition = new int[4];
        // lastPosition is not set here, so each slot starts at Java's default 0. The first
        // refreshList for a source therefore scrolls to row 0 and clears the slot to -1.
        for (int i =0; i < 4; i++) {
	    	 firstID[i] = (long) -1;
	         lastID[i]  = (long) -1;
	         numTweets[i] = 0;
	    }

	    mDialog = new ProgressDialog(this);
	    mDialog.setMessage("loading ...");
	    mDialog.setCancelable(true);
	    mDialog.setIcon(R.mipmap.ic_launcher);
	    // Any failure to show the dialog is ignored; refreshList cancels the dialog later.
	    try {
	    	mDialog.show();
	    } catch (Exception e) { }
	    initControl();
    }

	protected void onPause() {
		super.onPause();
		// Receivers are registered only between onResume and onPause, so broadcasts sent while the
		// activity is paused are not seen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mImagesLoaded);
	}
	
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter(Constants.BROADCAST_NEED_EARLIER_TWEETS));

		LocalBroadcastManager.getInstance(this).registerReceiver(mImagesLoaded,
			      new IntentFilter(Constants.BROADCAST_IMAGES_LOADED));
			      		
	}

	// Called whenever earlier tweets are requested; loads more when the showing account's list
	// size changed.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	     // The list size reported by the sender, or 0 when the extra is absent.
	     int newListSize = intent.getIntExtra("listsize", 0);
	     // Example: if the list reports size 31 twice, only the first report fetches an older
	     // page, so the same list end does not trigger repeat fetches. The -1 start lets the first
	     // report, even of 0, count as a change.
	     if (newListSize != lastListSize[twitterAccount]) {
	    	 new TwitterUpdateStatusTask(false).execute("");
	     }
	     lastListSize[twitterAccount] = newListSize;
	  }
	};
	
	private BroadcastReceiver mImagesLoaded = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		  	  // Sent by image downloads and by sendMessage, so new avatars or media show up in the
		  	  // list.
		  	  refreshList();
		  }
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.twitteractivitymenu, menu);
	    this.menu = menu;
		return true;
	}
	
	// user has pressed something on the action bar

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
        	// The image cache is emptied before returning to the menu so its images do not outlive
        	// this screen.
        	ImageKeeper.getInstance().clearCache();
        	// app icon in action bar clicked; goto parent activity.
            Intent intent = new Intent(this, NewMainMenu.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing NewMainMenu instead of stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
		}
	}
	
	public void onBackPressed( )
	{
		// super finishes this activity first, then the cache is cleared and the menu is brought to
		// the front.
		super.onBackPressed();
    	ImageKeeper.getInstance().clearCache();
		Intent intent = new Intent(this, NewMainMenu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	private void initControl() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// Reached from the OAuth browser step. A URI starting with the callback prefix carries the
		// verifier that exchanges the request token.
		if (uri != null
			  	&& uri.toString().startsWith(Constants.TWITTER_CALLBACK_URL)) {
			  String verifier = uri.getQueryParameter(Constants.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
	
			  if (verifier == null) {
				  // A callback without a verifier closes the screen and fetches nothing.
				  finish();
			  } else {
				 new TwitterGetAccessTokenTask().execute(verifier);
			  }
		}
		else
		{
			// An empty argument tells the token task to reuse the token stored in preferences.
			new TwitterGetAccessTokenTask().execute("");
		}
	}
	
	/**
	 * Synchronized on the activity, the same lock the fetch task holds while it changes the lists.
	 */
	private synchronized void refreshList()
	{
		try {
			  mDialog.cancel();
	    }
		catch (Exception e)
		{
		    	
		}
		ListView list = getListView();
		List<twitter4j.Status> mList = new ArrayList<twitter4j.Status>();
		
		if (twitterAccount == 1) {
			if (userStatuses.size() > 0) {
			  // The first status is duplicated so row 0 acts as the "check for newer" row.
			  // Example: source [A, B] gives mList [A, A, B], and tapping row 2 opens B.
			  mList.add(userStatuses.get(0)); // add a dummy first element
			}
			mList.addAll(userStatuses);
			listAdapter = new TwitterStatusAdapter(this, mList, true);
		}
		
		if (twitterAccount == 3) {
			if (lineStatuses.size() > 0){
			  mList.add(lineStatuses.get(0)); // add a dummy first element
			}
			mList.addAll(lineStatuses);
			listAdapter = new TwitterStatusAdapter(this, mList, true);
		}

		if (twitterAccount == 2) {
			if (queryStatuses.size() > 0) {
				mList.add(queryStatuses.get(0)); // a dummy first element
			}
			mList.addAll(queryStatuses);
			listAdapter = new TwitterStatusAdapter(this, mList, true);
		}
		
		// A saved position for this source wins over the current scroll, but only once.
		int index = list.getFirstVisiblePosition();
		if (lastPosition[twitterAccount] != -1)
		{
			index = lastPosition[twitterAccount];
			lastPosition[twitterAccount] = -1;
		}
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		setListAdapter(listAdapter);
		// The saved row is placed flush with the top of the list, at offset 0.
		list.setSelectionFromTop(index, 0);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
				if (position == 0)
				{
					// user has clicked on the dummy first item -- they
					// want to see if there are any latest tweets
					getNewTweets();
				}
				else
				{
					// The position indexes mList, which includes the duplicate row, so it needs no
					// adjustment.
					twitter4j.Status status = listAdapter.getItem(position);
					Intent intent = new Intent(getApplicationContext(),
							TwitterDetailActivity.class);
					// The status travels as a Serializable extra, since twitter4j statuses are
					// Serializable.
					intent.putExtra("status", status);
					startActivity(intent);
					slideAnimation();
				}
				}
				});
	}
	
	/**
	 * Walks the statuses, skipping any whose text lacks the alert tag or whose id MessageKeeper
	 * already knows. For each one left it formats the creation time as a locale date-time string.
	 */
	private void checkForMessages(List<twitter4j.Status> statuses)
	{
		MessageKeeper keeper = new MessageKeeper(this);
		Date date;
		
		for (twitter4j.Status status : statuses) {
            String message = status.getText();		
            if (!message.contains("#RTXAlert")) {
            	continue;
            }
            // The id is formatted as a plain decimal string to serve as the MessageKeeper key.
            if (keeper.doesMessageExist(String.format("%d", status.getId()))) {
            	continue;
            }
            
            date = status.getCreatedAt();
            String dateString = DateFormat.getDateTimeInstance().format(date);
		}
	}

	private void getNewTweets()
	{
		// true asks for statuses newer than the source's firstID.
		new TwitterUpdateStatusTask(true).execute("");
	}

	/**
	 * Starts background downloads for the first media image and the author avatar of each status,
	 * skipping URLs already in ImageKeeper.
	 */
	private void getImages(List<twitter4j.Status> statuses)
	{
		twitter4j.Status retweet;
		ImageKeeper iKeeper = ImageKeeper.getInstance();
		int counter = 0;
		
		for (twitter4j.Status status : statuses) {
			// For a retweet, the media and avatar come from the original status, not the
			// retweeting one.
			if (status.isRetweet()) {
			  retweet = status.getRetweetedStatus();
			   
			}
			else
			{
			  retweet = status;
			
			}
             
 	         // get image from status if it exists, and needs to be added to list
	         MediaEntity []entities = retweet.getMediaEntities();
	         String url = null;
	         // Only the first media entity is fetched.
	         if (entities.length > 0) {
	        	 url = entities[0].getMediaURL().toString();
	         }
 	         // check if we've already cached it
	         if (url != null && iKeeper.getTwitterPartialFromURL(url) == null) {
	  	         // Media downloads are created with false for their first argument, so only the
	  	         // avatar downloads can be told to notify.
	  	         DownloadImageTask task = new DownloadImageTask(false, url, 1, this);
	  		     task.execute();
	         }  
	         
	         url = retweet.getUser().getProfileImageURL();
	         // check if we've cached it
	         if (iKeeper.getImageFromURL(url) == null) {	  		     
		         // Example: with 12 statuses, avatars at counter 0, 5, 10 and 11 notify, but only
		         // when they actually need downloading. counter advances for every status.
		         boolean isLast = (counter == statuses.size() - 1);
		         // only notify adapter of new image on the last one (or every 5th one)
		         boolean shouldNotify = isLast || ((counter % 5) == 0);
	  	         DownloadImageTask task = new DownloadImageTask(shouldNotify, url, 0, this);
	  		     task.execute();
	         }
	         counter++;
	    }
		
	}
	
	/**
	 * Handles the three source buttons. Clicking the source already showing does nothing;
	 * otherwise it saves the scroll position, switches and highlights the button.
	 */
	public void toggle(View view) {
		System.out.println("In toggle - with id = " + view.getId());
		int id = view.getId();
		ListView list = getListView();
		
		if (id == R.id.rtx2014) {
			if (twitterAccount == 2) {
				return;
			}
			lastPosition[twitterAccount] = list.getFirstVisiblePosition();
			
			// user has selected the query account
			twitterAccount = 2;
			setButtonStatus(id, true);
			setButtonStatus(R.id.rtxevent, false);
			setButtonStatus(R.id.rtxlines, false);
		}
		if (id == R.id.rtxlines) {
			if (twitterAccount == 3) {
				return;
			}
			lastPosition[twitterAccount] = list.getFirstVisiblePosition();

			// user has selected the lines account
			twitterAccount = 3;
			setButtonStatus(id, true);
			setButtonStatus(R.id.rtxevent, false);
			setButtonStatus(R.id.rtx2014, false);
		}
		if (id == R.id.rtxevent) {
			if (twitterAccount == 1) {
				return;
			}
			lastPosition[twitterAccount] = list.getFirstVisiblePosition();
			
			// user has selected the main twitter account
			twitterAccount = 1;
			setButtonStatus(id, true);
			setButtonStatus(R.id.rtx2014, false);
			setButtonStatus(R.id.rtxlines, false);
		}
		// -1 means no non-empty page has arrived for this source yet, so a first page is fetched
		// instead of redrawing.
		if (firstID[twitterAccount] == -1) {
		  // this list account has not been initialized
		  new TwitterUpdateStatusTask(false).execute("");
		}
		else {
          refreshList();
		}
		
	}
	
	private void setButtonStatus(int id, boolean status)
	{
		System.out.println("in SetButtonStatus = " + status);
		// Selected buttons are white on red; unselected ones are black on grey.
		String sel = (status) ? "#FFFFFFFF" : "#FF000000";
		TextView button = findViewById(id);
		 button.setTextColor(Color.parseColor(sel));
		 button.setBackgroundColor((status) ? Color.parseColor("#FFFF0000")
		   :  Color.parseColor("#808080"));
	}

	private void sendMessage() {
		// Takes the same path as a finished image download: mImagesLoaded receives it and calls
		// refreshList.
		Intent intent = new Intent(Constants.BROADCAST_IMAGES_LOADED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
		
	/**
	 * Fetches one page for the source captured at creation and merges it into that source's list
	 * on a background thread.
	 */
	class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {

		/**
		 * true fetches statuses newer than firstID; false fetches the page below lastID, or the
		 * first page when nothing is held.
		 */
		boolean newTweets;
		// The account showing when the fetch was asked for: its lists get the result, even if the
		// user switches account while the fetch runs.
		int twitterAccount = TwitterActivity.this.twitterAccount;
		
		TwitterUpdateStatusTask(boolean newTweets) {
			this.newTweets = newTweets;
		}
				
		
		@Override
		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "... updating", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Boolean bResult) {
			if (bResult) {
				// The list is redrawn only on success, and it always shows the source now
				// selected.
				refreshList();
			}
			else {
			    Toast.makeText(getApplicationContext(), "Could not get tweets", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		    	String oauthToken = pref.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
			    String oauthTokenSecret = pref.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");	
			  		
				// The token comes from preferences and falls back to empty strings if nothing was
				// saved.
				AccessToken accessToken = new AccessToken(oauthToken, oauthTokenSecret);

				// With no bounds known, the newest 30 statuses are fetched.
				Paging paging = new Paging(1, 30);

				if (!newTweets && lastID[twitterAccount] != -1) {
					// maxId pages backwards from the oldest status held.
					paging = new Paging(1, 30).maxId(lastID[twitterAccount]);
				}
				if (newTweets && firstID[twitterAccount] != -1) {
					// sinceId returns only statuses newer than the newest one held.
					paging = new Paging(1, 30).sinceId(firstID[twitterAccount]);
				}
				Twitter twitter = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken);

				// The hashtag source uses a search Query with the same bounds; the Paging object
				// is not used for it.
				if (twitterAccount == 2) {
					Query query = new Query(Constants.TWITTER_HASHTAG);
					if (!newTweets && lastID[twitterAccount] != -1) {
						query.setMaxId(lastID[twitterAccount]);
					}
					if (newTweets && firstID[twitterAccount] != -1) {
						query.setSinceId(firstID[twitterAccount]);
					}

					QueryResult queryResult = twitter.search(query);
					newStatuses = queryResult.getTweets();
				}
				else {
				  // Every value other than 2 is treated as a user timeline, either the main or the
				  // lines account.
				  String account = (twitterAccount == 1) ? Constants.Twitter_MAIN_ACCOUNT: Constants.TWITTER_LINES_ACCOUNT;
					newStatuses = twitter.getUserTimeline(account, paging);
				}
				
				// The lists are changed here, off the main thread, while refreshList reads them on it;
				// both hold the activity's lock.
				synchronized (TwitterActivity.this) {
				if (!newTweets) {
				  if (lastID[twitterAccount] != -1 && !newStatuses.isEmpty()
				      && newStatuses.get(0).getId() == lastID[twitterAccount]) {
				    // The max_id bound is inclusive, so an older page starts with the oldest
				    // status already held, unless it was deleted or the page is empty; dropping
				    // entry 0 keeps it from appearing twice.
				    newStatuses.remove(0); // remove first entry
				  }
				  if (twitterAccount == 1) {
				    userStatuses.addAll(newStatuses);
				  }
				  if (twitterAccount == 3) {
					lineStatuses.addAll(newStatuses);
				  }
				  if (twitterAccount == 2) {
					queryStatuses.addAll(newStatuses);
				  }
				}
				else {
					// Newer statuses are prepended: for example, held [C, B] and fetched [E, D]
					// become [E, D, C, B].
					tempList.clear();
					// we're adding new statuses to the time line
					if (twitterAccount == 1) {
					  tempList.addAll(userStatuses);
 					  userStatuses.clear();
 					  userStatuses.addAll(newStatuses);
 					  userStatuses.addAll(tempList);
	    			}
					if (twitterAccount == 3) {
					  tempList.addAll(lineStatuses);
					  lineStatuses.clear();
					  lineStatuses.addAll(newStatuses);
					  lineStatuses.addAll(tempList);
					}
					if (twitterAccount == 2) {
					   tempList.addAll(queryStatuses);
					   queryStatuses.clear();
					   queryStatuses.addAll(newStatuses);
					   queryStatuses.addAll(tempList);
					}
				}
				  
				// Bounds change only when the page held something, so an empty first page leaves
				// firstID at -1 and the next toggle fetches again.
				if (newStatuses.size() > 0) {
					if (twitterAccount == 1) {
				      status = userStatuses.get(userStatuses.size() - 1);
				      lastID[twitterAccount] = status.getId();
				      firstID[twitterAccount] = userStatuses.get(0).getId();
					}
 				    if (twitterAccount == 3) {
 					  status = lineStatuses.get(lineStatuses.size() - 1);
					  lastID[twitterAccount] = status.getId();
					  firstID[twitterAccount] = lineStatuses.get(0).getId();
 					}
 					if (twitterAccount == 2) {
 						status = queryStatuses.get(queryStatuses.size() - 1);
 						lastID[twitterAccount] = status.getId();
 						firstID[twitterAccount] = queryStatuses.get(0).getId();
 					}
				}
				}
				
				// Images are requested for the new page only, after the lock has been released.
				getImages(newStatuses);

			  } catch (TwitterException e) {
				// Error in updating status
				e.printStackTrace();
				// false makes onPostExecute show the failure toast; only TwitterException is
				// caught here.
				return false;
			} 
			return true;
		}
	}

	/**
	 * Posts the text passed to execute as a new tweet with the stored access token. The user sees
	 * a toast only on failure.
	 */
	class TwitterSendTweetTask extends AsyncTask<String, String, Boolean> {

		boolean retweet;
		
		TwitterSendTweetTask(boolean retweet) {
			this.retweet = retweet;
		}
				
		
		@Override
		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "... sending tweet", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Boolean bResult) {
			if (!bResult) {
			    Toast.makeText(getApplicationContext(), "tweet was not successful", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
	  
			    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		    	String oauthToken = pref.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
			    String oauthTokenSecret = pref.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");	
			  		
				AccessToken accessToken = new AccessToken(oauthToken, oauthTokenSecret);

				Twitter twitter = TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken);

				// params[0] is the text typed in the compose dialog.
				twitter.updateStatus(params[0]);
					
			  } catch (TwitterException e) {
				// Error in updating status
				e.printStackTrace();
				return false;
			} 
			return true;
		}
	}

	
	// sending out a compose message -- gives the user a dialog-type box
	// to enter a message
	public void compose(View view) {
		// Button handler for composing; it only opens the dialog.
		sendTweet();
	}
		
	private void sendTweet() {
		
		final EditText input = new EditText(this);
		// The text box is prefilled with the event hashtag, which the user can edit.
		input.setText("#RTXAustin ");
		new AlertDialog.Builder(this).setTitle("Compose a tweet")
	      .setMessage("Enter the text you wish to tweet")
		  .setView(input).
		  setPositiveButton("Send", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {

	               Editable value = input.getText();
	               String tweetText = value.toString();
	               // The tweet is sent in the background; cancelling the dialog sends nothing.
	               new TwitterSendTweetTask(true).execute(tweetText);
	        }
	      }).
	      setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	          // Canceled.
	        }
	      }).show();			
	} 
	
	@SuppressWarnings("unused")
	private void eliminateTweetsAtUser(List<twitter4j.Status> statuses)
	{	
		List<twitter4j.Status> copy = new ArrayList<twitter4j.Status>();
		String text;
		
		copy.addAll(statuses);
		// Filtering iterates a copy because the list itself is cleared and refilled.
		statuses.clear();
        // go through our copy and get rid of anything at a user
		for (twitter4j.Status status : copy) {
          text = status.getText();
          if (text.length() == 0 || text.substring(0, 1).equals("@")) {
        	 continue;
          }
          statuses.add(status);
		}
	}
	
	
	private void animationOut() {
		// Slides in from the left and out to the right, the reverse of slideAnimation.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	 
	private void slideAnimation() {
			// Applied right after starting TwitterDetailActivity so the detail screen slides in
			// from the right.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
	}

	@SuppressWarnings("unused")
	private void setButtonColor(int id, int red) {
	}
	
	/**
	 * Sets up the access token, then starts the first fetch in onPostExecute whether or not a
	 * username came back.
	 */
	class TwitterGetAccessTokenTask extends AsyncTask<String, String, String> {

		// parameters are : first parameter for doInBackground
		// second parameter is for onProgressUpdate
		// and third parameter is return value for onPostExecute
		
		@Override
		protected void onPostExecute(String username) {
			// after getting tokens -- let's get the list of tweets that have been made
			new TwitterUpdateStatusTask(false).execute("");
		}

		@Override
		protected String doInBackground(String... params) {
		    Twitter twitter = TwitterUtil.getInstance().getTwitter();
		    RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();
		    // A non-empty verifier is exchanged, together with the request token held by
		    // TwitterUtil, for an access token.
		    if (params[0].length() > 0) {		  
		  	  try {
		  	    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
					
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				editor.putString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken());
				editor.putString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
				editor.putBoolean(Constants.PREFERENCE_TWITTER_IS_LOGGED_IN, true);
			  	// commit writes synchronously, so the fetch started in onPostExecute reads the new
			  	// token.
			  	editor.commit(); 
		  	    User user = twitter.showUser(accessToken.getUserId());
		  	    return user.getName();
		  	  } catch (TwitterException e) {
			    e.printStackTrace();
		      }
		  	// Returned when the exchange or the user lookup throws; the fetch still follows.
		  	return null;
		    }
		    else {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		    	String oauthToken = pref.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
			    String oauthTokenSecret = pref.getString(Constants.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");	
			  		
				// Rebuilds the token from preferences, with empty strings when no login was saved.
				AccessToken accessToken = new AccessToken(oauthToken, oauthTokenSecret);
				try {
					// The token is installed on the shared TwitterUtil instance before its Twitter
					// object is fetched again.
					TwitterUtil.getInstance().setAccessToken(accessToken);
					twitter = TwitterUtil.getInstance().getTwitter();
					User user = twitter.showUser(accessToken.getUserId());				
					String username = user.getName();
					System.out.println("twitter username = " + username);
					return username;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			    return null;
		    }
		}
	}

}
