/*
 * Forwards a received push broadcast to PushService as a wakeful service start, so the device
 * stays awake until that service releases the lock.
 */
package com.velvetor.rtxevent.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class PushReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                PushService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports the broadcast as handled successfully to an ordered-broadcast sender.
        setResultCode(Activity.RESULT_OK);
    }
}
