/*
 * Builds the intent for the system's per-app notification settings screen. On Android O and later
 * it uses the public action with EXTRA_APP_PACKAGE; before that it uses the older action with
 * plain extras. If no activity handles the intent, it falls back to the app details screen for the
 * package. start adds FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity.
 */
package com.fendador.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens this app's notification settings, or its app details screen where the system has none.
 */
public class NotificationSettingsOpener {

    public static void open(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
            // Android 5 to 7 take the package and uid as plain extras.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", pkg);
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            // This second start is not caught, so an ActivityNotFoundException raised here reaches
            // the caller.
            start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)));
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
