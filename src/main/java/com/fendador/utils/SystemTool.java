/*
 * Device helpers: a connectivity check, the app's package info with a build-time fallback, opening
 * the dialer, and asking the launcher to pin a shortcut. Every method is stateless and works
 * through the Context the caller passes in.
 */
package com.fendador.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.fendador.app.BuildConfig;

/**
 * 系统相关工具
 */
public class SystemTool {

    /**
     * 是否有已连接的网络
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前程序的包信息，取不到时按BuildConfig填写，不返回null
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Any failure of the lookup yields a hand-built PackageInfo that holds only the
            // package name and BuildConfig's version fields; its other fields stay at their
            // defaults.
            PackageInfo info = new PackageInfo();
            info.packageName = context.getPackageName();
            info.versionName = BuildConfig.VERSION_NAME;
            info.versionCode = BuildConfig.VERSION_CODE;
            return info;
        }
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String tel) {
        // Null or blank numbers open nothing; otherwise surrounding spaces are trimmed before the
        // tel: Uri is built.
        if (StringUtils.isEmpty(tel)) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim())));
    }

    /**
     * 创建桌面快捷方式
     */
    public static void createDeskShortCut(Context context, int iconRes, String name, Class<?> cls) {
        Intent intent = new Intent(context, cls).setAction(Intent.ACTION_MAIN);
        // The shortcut id is the target class name, so pinning the same class again reuses the
        // same id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, cls.getName())
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // The boolean result is not checked and no callback is passed, so the caller never learns
        // whether the pin happened.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
