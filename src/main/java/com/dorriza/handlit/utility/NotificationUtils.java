/*
 * Wraps a context to create the app's notification channel and hand out notification builders tied
 * to it. The constructor registers the channel, so any builder from this object posts to a channel
 * that exists.
 */
package com.dorriza.handlit.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.dorriza.handlit.R;

/**
 * Builds notifications on the app's own channel (Android 8 and later).
 */
public class NotificationUtils extends ContextWrapper {

    public static final String ANDROID_CHANNEL_ID = "com.dorriza.handlit.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "Handlit";
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        // Creating a channel with an id that already exists does not add a second one, so this may
        // run for every new instance.
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        getManager().createNotificationChannel(androidChannel);
    }

    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public android.app.Notification.Builder getAndroidChannelNotification(String title, String body) {
        // setAutoCancel removes the notification when the user taps it.
        return new android.app.Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_location_on_black_24dp)
                .setAutoCancel(true);
    }
}
