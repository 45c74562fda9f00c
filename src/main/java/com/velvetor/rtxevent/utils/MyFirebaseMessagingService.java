/*
 * Handles Firebase Cloud Messaging pushes. A data payload whose isNotification value is not "Y"
 * (in any case) is treated as a signal to download new data: it sets preference flags and any
 * notification part is ignored. Otherwise, a notification payload is shown as a local notification
 * that opens PushNotification with the body and title.
 */
package com.velvetor.rtxevent.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.PushNotification;
import com.velvetor.rtxevent.R;
import com.velvetor.rtxevent.model.DataModel;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // A data payload not flagged as a notification means new data must be downloaded
        boolean needToDownloadData = false;
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String isNotification = remoteMessage.getData().get("isNotification");
            // Upper-casing makes "y" and "Y" count the same.
            isNotification = isNotification.toUpperCase();
            if (!isNotification.equals("Y")) {
                needToDownloadData = true;
            }
        }

        boolean needToShowNotification = false;
        String body = "";
        String title = "";

        // When a download is needed, the notification part is never shown, even if it is present.
        if (!needToDownloadData && remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            body = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
            needToShowNotification = true;
        }

        if (needToDownloadData) {
            String dataType = remoteMessage.getData().get("type");

            // The raw type is stored before the null default is applied, so a missing type is
            // saved as null while the code below treats it as "all".
            Utilities.setPreferenceString(Constants.LAST_DOWNLOAD_TYPE, dataType, this);
            if (dataType == null) dataType = "all";
            // Only "config" requests a config-only download. Any other type, including a missing
            // one, marks changed files for download.
            if (dataType.equals("config")) {
                Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CONFIG_ONLY, true, this);
            } else {
                Utilities.setPreferenceBool(Constants.NEED_TO_DOWNLOAD_CHANGED_FILES, true, this);
            }
        }

        if (needToShowNotification) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());


            createNotification(body,title);
        }
    }

    private void createNotification(String message, String title) {
        String eventName = DataModel.getInstance().getConfigValue("EventName");
        // A null or empty title falls back to the EventName config value.
        if (title == null) title = eventName;
        if (title.length() == 0) {
            title = eventName;
        }

        // A fixed ID means that each new notification replaces the previous one instead of
        // stacking.
        int notifyID = 1;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_android)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setTicker(title)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle(title)
                .setContentText(message);

        Intent resultIntent = new Intent(this, PushNotification.class);

        resultIntent.putExtra("body", message);
        resultIntent.putExtra("title", title);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent has its extras
        // replaced, so tapping opens the latest body and title.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyID, mBuilder.build());
    }

    public void onNewToken(String token){
        super.onNewToken(token);
        Log.d("NEW_TOKEN",token);
    }
}
