/*
 * Turns an alarm broadcast into a status-bar notification. onReceive reads the message,
 * notification id and title from the intent extras into fields and builds a tap intent that opens
 * LoadingActivity. pushNotification then uses those fields, so it must run after them. Any
 * exception is printed and ends with no notification.
 */
package com.example.colordragsmash.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.example.colordragsmash.R;
import com.example.colordragsmash.activity.LoadingActivity;

public class AlarmReceiver extends BroadcastReceiver {

    NotificationManager notificationManager;
    Context context;
    String message;
    int idNotification;
    CharSequence from;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            // Resets the values before reading the extras. A broadcast with no extras then gives
            // an empty title and text and id 0; an extras bundle that lacks a key still gives null
            // for that string.
            message = "";
            idNotification = 0;
            from = "";
            Bundle extras = intent.getExtras();
            if (extras != null) {
                message = extras.getString("alarm_message");
                idNotification = extras.getInt("idNotification");
                from = extras.getString("app_name");
            }
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent i = new Intent(context, LoadingActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing LoadingActivity on the back stack
            // instead of stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and flags 0 make every alarm share one PendingIntent slot for this
            // activity intent.
            PendingIntent intentNotification = PendingIntent.getActivity(context, 0, i, 0);
            pushNotification(intentNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pushNotification(PendingIntent contentIntent) {
        // The package name is the channel id, so all these notifications share one channel.
        String channelId = context.getPackageName();
        // Channels exist only from Android O on. Calling createNotificationChannel again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel's visible name is the "app_name" extra, and IMPORTANCE_LOW posts it
            // without sound.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, from, importance);
            notificationChannel.setDescription(channelId);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = null;
        if (contentIntent != null) {
            notification = new NotificationCompat.Builder(context, channelId)
                    .setContentIntent(contentIntent)
                    .setContentTitle(from)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .build();
        } else {
            // Same notification but without a content intent, so tapping it only dismisses it
            // because of auto-cancel.
            notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(from)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .build();
        }
        // A later notify with the same id replaces this notification instead of adding one.
        notificationManager.notify(idNotification, notification);
    }
}
