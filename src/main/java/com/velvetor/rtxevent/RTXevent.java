/*
 * An Application class that sets up shared state when the process starts. It subscribes to the FCM
 * push topic, stores a default data version on first run, creates the DataModel singleton and a
 * CreateModel, and gives PhotoHelper the application context. getAppContext exposes the context
 * saved in onCreate, and getNewModel reinitialises the model and builds a fresh CreateModel.
 */
package com.velvetor.rtxevent;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.utils.CreateModel;
import com.velvetor.rtxevent.utils.MessageKeeper;
import com.velvetor.rtxevent.utils.PhotoHelper;
import com.velvetor.rtxevent.utils.Utilities;

public class RTXevent extends Application {
    Context context;
    CreateModel model;
    private static Context mContext;

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("title");
			String alert = intent.getStringExtra("alert");
			Intent pushIntent = new Intent(context, PushNotification.class);
			pushIntent.putExtra("title", title);
			pushIntent.putExtra("alert", alert);
			// NEW_TASK is needed because this receiver starts an activity from a non-activity
			// context.
			pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(pushIntent);
		}
	};

	    @Override
	    public void onCreate() {
	        super.onCreate();
			mContext = getApplicationContext();
	        context = this;
			FirebaseMessaging.getInstance().subscribeToTopic(Constants.FCM_PUSH_CHANNEL);
			String dataVersion = Utilities.getPreferenceString(Constants.VERSION, this);
			System.out.println("CURRENT DATA VERSION = <"+dataVersion+">");
			// When the stored version string is empty, "105" is saved as the starting value; a
			// non-empty one is left alone.
			if (dataVersion.length() == 0) {
				Utilities.setPreferenceString(Constants.VERSION, "105", this);
			}
	        DataModel.getInstance();
	        model = new CreateModel(context, false);
	        PhotoHelper.getInstance().setContext(this);
	        new MessageKeeper(this);
	    }

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return mContext;
	}

	    public RTXevent() {
	        System.out.println("Application class initialized");
	    }
	   
	    /**
	     * Resets the DataModel first, then builds a new CreateModel, passing true where onCreate
	     * passes false.
	     */
	    public void getNewModel() {
	        DataModel.getInstance().initializeModel();
	        model = new CreateModel(this, true);
		}
}
