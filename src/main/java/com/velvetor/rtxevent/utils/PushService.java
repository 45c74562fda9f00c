package com.velvetor.rtxevent.utils;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Started by PushReceiver; IntentService runs each intent on a worker thread.
 */
public class PushService extends IntentService {

    public PushService() {
        super("MyPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Releases the wake lock PushReceiver took for this intent.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
