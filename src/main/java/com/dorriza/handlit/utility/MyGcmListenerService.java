/*
 * Handles each incoming GCM message. It reads the title, subtitle and message from the data bundle
 * and increments a notification count stored in "handlit_prefs". It then broadcasts that count as
 * a launcher badge and posts a notification. On Android O and later the notification is built
 * through NotificationUtils; below O it is built with NotificationCompat in sendNotification.
 * getLauncherClassName supplies the launcher activity name that the badge broadcast needs.
 */
package com.dorriza.handlit.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dorriza.handlit.MainActivity;
import com.dorriza.handlit.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "TAG";

    NotificationUtils mNotificationUtils;
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Any of these keys may be absent, in which case getString returns null.
        final String title = data.getString("title");
        final String subtitle = data.getString("subtitle");
        final String message = data.getString("message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }
        SharedPreferences sharedPref = getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
        // The stored count is read, increased by one and written back on each message, and nothing
        // here resets it; a stored 4 becomes 5 and the badge shows 5.
        int count = sharedPref.getInt("notificationCount", 0);
        count++;
        sharedPref.edit().putInt("notificationCount", count).apply();
        setBadge(getApplicationContext(), count);

        /**
         * Show a notification indicating to the user that a message was received.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationUtils = new NotificationUtils(this);

            // On O and later nothing is posted when the title or the message is empty or null, but
            // the badge has already been updated; the pre-O path has no such check.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                android.app.Notification.Builder nb =
                        mNotificationUtils.getAndroidChannelNotification(title,
                                message);

                // The fixed id 101 means each new notification replaces the previous one rather
                // than stacking.
                mNotificationUtils.getManager().notify(101, nb.build());

            }
        } else {
            sendNotification(title, subtitle, message);
        }

    }






    /**
     * Queries every MAIN/LAUNCHER activity and returns the class name of the first one whose
     * package equals this app's package, ignoring case, or null when none matches.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        // Without a launcher activity there is no class name to report, so no badge broadcast is
        // sent.
        if (launcherClassName == null) {
            return;
        }
        // The count, package and launcher class travel as extras; whether a badge appears depends
        // on the launcher receiving this broadcast.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }



    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param title GCM title received.
     * @param subtitle GCM subtitle received.
     * @param message GCM message received.
     */
    private void sendNotification(String title, String subtitle, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it, instead of starting another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be used only once; request code 0 is shared by
        // every notification built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.ic_launcher);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_location_on_black_24dp)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setSubText(subtitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setColor(Color.parseColor("#154f6a"));


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is reused, so below O each message replaces the previous notification.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());


    }

}
