package com.velvetor.rtxevent.utils;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by PushReceiver; IntentService runs each intent on a worker thread.
 */
public class PushService extends IntentService {

    public PushService() {
        super("MyPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
