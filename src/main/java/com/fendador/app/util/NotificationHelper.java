/*
 * Builds and posts one notification per call. On Android O and later it first registers the
 * channel. It then wraps AppContext.getPushIntent in a PendingIntent and posts through
 * NotificationManagerCompat under the caller's id. Posting again with the same id replaces the
 * earlier notification, and the id also keys the PendingIntent.
 */
package com.fendador.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.fendador.app.AppContext;
import com.fendador.app.R;

/**
 * Posts the app's notifications (local ones and pushes) on channel "666666". A tap opens what a
 * tapped push opens, see AppContext.handlePushData.
 */
public class NotificationHelper {
    /** CommonModule.openNotifySetting looks this channel up. */
    private static final String CHANNEL_ID = "666666";

    private final Context context;

    public NotificationHelper(Context context) {
        // Keeps the application context, so the helper can outlive the caller's Activity.
        this.context = context.getApplicationContext();
    }

    public void showNotification(int id, String title, String summary) {
        showNotification(id, title, summary, null);
    }

    /**
     * @param params the push's title, summary and extras; its "bundleUrl" is the page a tap opens
     */
    public void showNotification(int id, String title, String summary, Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This runs on every post, and creating a channel that already exists keeps the
            // settings the user changed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // When params is null or has no bundleUrl, null goes to getPushIntent.
        String bundleUrl = params == null ? null : params.getString("bundleUrl");
        // Using id as the request code gives each notification id its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when an id is reused, so a second post with id 3
        // makes a tap open the newer bundleUrl.
        PendingIntent tap = PendingIntent.getActivity(context, id, AppContext.getPushIntent(context, bundleUrl),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // addExtras copies the push data onto the notification, and setAutoCancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_launcher)
                .setContentTitle(title)
                .setContentText(summary)
                .setContentIntent(tap)
                .addExtras(params)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
