/*
 * Gives Weex JavaScript device features: placing a phone call, posting and checking local
 * notifications, reading cache paths and build info, and opening the app store or the notification
 * settings. callPhone and onRequestPermissionsResult work as a pair. The first stores the number
 * in mTelPhone and may start a runtime permission request. The second, called when the user
 * answers, dials that stored number. Most methods cast or use the Weex instance context directly,
 * so they expect to run inside an Activity.
 */
package com.fendador.app.module;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fendador.app.util.NotificationHelper;
import com.fendador.app.util.NotificationSettingsOpener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class CommonModule extends WXModule {

    /**
     * Tags the CALL_PHONE request so onRequestPermissionsResult can tell its result apart from
     * others sent to this module.
     */
    private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 16;
    /**
     * Carries the number across the permission round trip. A second callPhone before the first
     * answer arrives overwrites it, and then the later number is dialed.
     */
    private String mTelPhone;

    /**
     * 弹窗说明需要拨打电话权限
     */
    private void showCallPhonePermissionRationale() {
        // When the context is not an AppCompatActivity, no dialog appears and no permission
        // request is made, so the call silently does not happen.
        if (mWXSDKInstance.getContext() instanceof AppCompatActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) mWXSDKInstance.getContext());

            builder.setMessage("晨光需要拨打电话权限，方便您拨打电话");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The request is made only after the user taps OK. Dismissing the dialog any
                    // other way leaves the permission unrequested.
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            CALL_PHONE_PERMISSION_REQUEST_CODE);
                }
            });
            AlertDialog mDialog = builder.create();
            mDialog.show();
        }
    }

    /**
     * 拨打电话
     */
    private void call(String tel_phone) {
        Context context = mWXSDKInstance.getContext();
        // ACTION_DIAL opens the dialer with the number filled in rather than calling directly. For
        // "12345" the data URI is "tel:12345".
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel_phone);
        intent.setData(data);
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 添加通知
     */
    @JSMethod(uiThread = true)
    public void addNotify(String title, String summary, JSCallback jsCallback) {
        // The map only echoes the title and summary back to JS. It says nothing about whether the
        // notification was shown.
        Map map = new HashMap();
        map.put("title", title);
        map.put("summary", summary);

        NotificationHelper notificationHelper = new NotificationHelper(mWXSDKInstance.getContext());
        // The id is the current time in whole seconds. For example, 1700000000123 ms becomes
        // 1700000000, so two calls in the same second pass the same id.
        int id = (int) (System.currentTimeMillis() / 1000);
        notificationHelper.showNotification(id, title, summary);

        if (jsCallback != null) {
            jsCallback.invoke(map);
        }
    }

    /***
     * 拨打电话
     */
    @JSMethod(uiThread = true)
    public void callPhone(String tel_phone) {
        mTelPhone = tel_phone;

        // The context is cast to Activity in both branches, so a non-Activity context throws a
        // ClassCastException here.
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // 弹窗询问权限
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),
                    Manifest.permission.CALL_PHONE)) {
                //用户拒绝了，弹窗询问需要权限
                showCallPhonePermissionRationale();
            } else {
                //权限请求
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE_PERMISSION_REQUEST_CODE);
            }
        } else {
            // When the permission is already held, the number is dialed at once and
            // onRequestPermissionsResult is not involved.
            call(mTelPhone);
        }

    }

    @JSMethod(uiThread = true)
    public void checkNotify(JSCallback jsCallback) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(mWXSDKInstance.getContext());

        // This reflects the app-wide notification switch only. It does not check whether any
        // single channel is blocked.
        boolean isEnabled = notification.areNotificationsEnabled();

        // jsCallback has no null check, so JS must pass one.
        jsCallback.invoke(isEnabled);
    }

    @JSMethod(uiThread = false)
    public void getCacheDir(JSCallback jsCallback) {
        String cacheDir = WXEnvironment.getCacheDir();
        // diskCacheDir is worked out from the application context, while cacheDir comes from the
        // Weex environment. The two values can be different paths.
        String diskCacheDir = WXEnvironment.getDiskCacheDir(WXEnvironment.getApplication());

        if (jsCallback != null) {
            Map map = new HashMap();
            map.put("cacheDir", cacheDir);
            map.put("diskCacheDir", diskCacheDir);

            jsCallback.invoke(map);
        }
    }

    @JSMethod(uiThread = false)
    public void getPhoneInfo(JSCallback jsCallback) {
        // Builds a single "key:value" string with "|" between pairs for JS to split.
        // Build.VERSION.SDK is the string form of the API level.
        String info = "tag:" + Build.TAGS +
                "|phoneModle:" + Build.MODEL +
                "|SDKVersion:" + Build.VERSION.SDK +
                "|systemVersion:" + Build.VERSION.RELEASE +
                "|device:" + Build.DEVICE +
                "|display:" + Build.DISPLAY +
                "|brand:" + Build.BRAND +
                "|board:" + Build.BOARD +
                "|fingerprint:" + Build.FINGERPRINT +
                "|ID:" + Build.ID +
                "|manufacturer:" + Build.MANUFACTURER +
                "|user:" + Build.USER;

        jsCallback.invoke(info);
    }

    /**
     * 打开应用市场
     */
    @JSMethod(uiThread = true)
    public void goToMarket() {
        Context context = mWXSDKInstance.getContext();

        // Points the store page at this app's package id. It opens whichever store app handles
        // market: links.
        Uri uri = Uri.parse("market://details?id=com.fendador.app");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market URI. The user sees a short toast,
            // and JS gets nothing back.
            Toast.makeText(context, "打开应用市场失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class is called first so Weex's own handling runs before this module reacts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CALL_PHONE_PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty. ACTION_DIAL needs no
                // permission, so the dialer opens whether it was granted or denied.
                if (grantResults.length > 0) {
                    call(mTelPhone);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开通知设置页面
     */
    @JSMethod(uiThread = true)
    public void openNotifySetting() {


        Context context = mWXSDKInstance.getContext();

        // Below API 26 there are no channels, so the general notification settings screen is the
        // only target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationSettingsOpener.open(context);
        } else {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Looks up one channel by the fixed id used here. It returns null if the app never
            // created that channel.
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel("666666");

            // The channel settings page is opened only when that channel exists and has been
            // blocked (IMPORTANCE_NONE). In every other case the general screen opens.
            if (mChannel == null || mChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                NotificationSettingsOpener.open(context);
            } else {
                // Android 8.0之后，跳转至App关闭的Channel的设置页面
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                // The extras pick both the app and the channel, so the system opens that channel's
                // page directly.
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannel.getId());
                context.startActivity(intent);
            }
        }
    }
}
