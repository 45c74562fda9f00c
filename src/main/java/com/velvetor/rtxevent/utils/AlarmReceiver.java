package com.velvetor.rtxevent.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.velvetor.rtxevent.Constants;
import com.velvetor.rtxevent.R;
import com.velvetor.rtxevent.ScheduleAlarmActivity;

/**
 * Builds and shows the event reminder notification when a scheduled alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Expects the alarm intent to carry extras holding the event id, "title" and "note".
        Bundle bundle = intent.getExtras();

        //NotificationManager class helps us to notify the user
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //This intent is called when user taps on the notification
        // Most of the time you redirect the user to the same Activity from which you create the notification
        Intent intentToRepeat = new Intent(context, ScheduleAlarmActivity.class);

        String eventID = bundle.getString(Constants.INTENT_EVENT_ID);
        String title = bundle.getString("title");
        String note = bundle.getString("note");

        intentToRepeat.putExtra(Constants.INTENT_EVENT_ID, eventID);
        intentToRepeat.putExtra(Constants.INTENT_NOTIFICATION_MESSAGE, note);

        // NOTIFICATION_ID never changes, so every alarm reuses one PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the latest event id and note.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intentToRepeat, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_android) //set icon for notification
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title) //set title of notification
                .setTicker(title)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText(note);//this is notification message
        ;

        builder.setContentIntent(pendingIntent);

        // Add as notification
        notificationManager.notify(NOTIFICATION_ID, builder.build());

    }
}
