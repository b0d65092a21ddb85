/*
 * Exposes JavaScript-callable methods to Weex pages for runtime permissions, page navigation,
 * global and module events, and analytics reporting through the MAN service. Permission handling
 * depends on call order: checkPermission stores the chosen manifest permission in the
 * requestPerisssion field, and requestPerission later asks for whatever that field holds. openURL
 * turns the URL into an http, https or file address and opens it in WXPageActivity through a
 * custom action and category. It then fires the module event "event" to listeners registered on
 * this module. The analytics methods skip the report when required identifiers are empty and
 * attach optional fields only when they carry a value.
 */
package com.fendador.app.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.fendador.app.WXPageActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXEventModule extends WXModule {

    private static final String TAG = "---jsLog";


    /**
     * Maps the page's permission name to a manifest constant, keeps it for requestPerission, and
     * invokes the callback with {"permission": true} only when the permission is already granted;
     * a denied permission gets no callback, and a null name returns before the field changes.
     */
    @JSMethod(uiThread = true)
    /**
     * do checkPermission
     **/
    public void checkPermission(String permission, JSCallback jsCallback) {
        if (permission == null) {
            return;
        }
        // Any unmatched name falls back to READ_PHONE_STATE, so "camera" becomes CAMERA but
        // "location" becomes READ_PHONE_STATE.
        switch (permission) {
            case "camera":
                requestPerisssion = Manifest.permission.CAMERA;
                break;
            case "read_external_storage":
                requestPerisssion = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case "write_external_storage":
                requestPerisssion = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case "call_phone":
                requestPerisssion = android.Manifest.permission.CALL_PHONE;
                break;
            default:
                requestPerisssion = Manifest.permission.READ_PHONE_STATE;
                break;
        }

        if (ContextCompat.checkSelfPermission(this.mWXSDKInstance.getContext(), requestPerisssion) == PackageManager.PERMISSION_GRANTED) {
            if (null != jsCallback) {
                Map<String, Object> result = new HashMap<>();
                result.put("permission", true);
                jsCallback.invoke(result);
            }

        }

    }

    /**
     * Ignores both arguments and requests the permission stored by the last checkPermission call
     * under code 8, whichever way the rationale check goes; the instance context must be an
     * Activity or the cast throws ClassCastException.
     */
    @JSMethod(uiThread = true)
    /**
     * do requestPerission
     **/
    public void requestPerission(String permission, JSCallback jsCallback) {

        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.mWXSDKInstance.getContext(), requestPerisssion)) {
            ActivityCompat.requestPermissions((Activity) this.mWXSDKInstance.getContext(), new String[]{requestPerisssion}, PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions((Activity) this.mWXSDKInstance.getContext(), new String[]{requestPerisssion}, PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * Shows a dialog with the given title and message only when the context is an
     * AppCompatActivity; otherwise nothing appears and the callback never runs.
     */
    @JSMethod(uiThread = true)
    /**
     *  show PermissionRationale
     **/
    public void showPermissionRationale(String message, String title, final JSCallback jsCallback) {

        Context myContext = this.mWXSDKInstance.getContext();
        if (myContext instanceof AppCompatActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) this.mWXSDKInstance.getContext());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // which is the pressed button's id, DialogInterface.BUTTON_POSITIVE (-1) for
                    // OK, the only button this dialog has.
                    jsCallback.invoke(which);

                }
            });

            builder.create().show();

        }
    }

    /**
     * Request codes let onRequestPermissionsResult tell the generic request (8) from the camera
     * request made by openURL (9).
     */
    private static final int PERMISSION_REQUEST_CODE = 8;

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 9;

    /**
     * Written by checkPermission and read by requestPerission; a request made before any check
     * uses this initial string.
     */
    private String requestPerisssion = "read_phone_state";

    /**
     *  显示camera权限
     **/
    private void showCameraPermissionRationale() {

        // Called from openURL when Android reports that a rationale should be shown; tapping OK
        // requests CAMERA under code 9, and a context that is not an AppCompatActivity shows
        // nothing.
        Context myContext = this.mWXSDKInstance.getContext();
        if (myContext instanceof AppCompatActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) this.mWXSDKInstance.getContext());
            builder.setTitle("示例应用需要打开相机权限");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_REQUEST_CODE);
                }
            });

            builder.create().show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The Weex instance hands the result to each of its modules, this one included, so it is
        // not forwarded back to the instance.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request was interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            int firstResult = grantResults[0];
        }
    }


    /**
     * Fires a global event named eventName with the fixed payload {"eventParam": "value"}, then
     * reports {"ok": true} to a non-null callback.
     */
    @JSMethod(uiThread = true)
    /**
     *  fire native global event
     **/
    public void fireNativeGlobalEvent(String eventName, JSCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("eventParam", "value");
        mWXSDKInstance.fireGlobalEventCallback(eventName, params);
        if (callback!=null) {
            Map<String, Object> result = new HashMap<>();
            result.put("ok", true);
            callback.invoke(result);
        }
    }


    /**
     *  log 测试
     **/
    @JSMethod(uiThread = false)
    public void log(String filter, String message) {
    }

    /**
     *  fire module event test
     **/
    private static final String MODULE_EVENT_NAME = "event";
    /**
     * Opens url in a new WXPageActivity; an empty or null url returns before anything else
     * happens.
     */
    @JSMethod(uiThread = true)
    public void openURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String scheme = Uri.parse(url).getScheme();
        StringBuilder sb = new StringBuilder();
         if ("weex://go/scan".equals(url)) {

            if (ContextCompat.checkSelfPermission(this.mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.mWXSDKInstance.getContext(),
                        Manifest.permission.CAMERA)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.

                    showCameraPermissionRationale();


                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) this.mWXSDKInstance.getContext(),
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_REQUEST_CODE);

                }
            }

        }

        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) || TextUtils.equals("file", scheme)) {
            sb.append(url);
        } else {
            sb.append("http:");
            sb.append(url);
        }


        Uri uri = Uri.parse(sb.toString());
        // Targets WXPageActivity explicitly and tags the intent with the custom action and
        // category, carrying the normalised URL as its data.
        Intent intent = new Intent(this.mWXSDKInstance.getContext(), WXPageActivity.class);
        intent.setAction(WEEX_ACTION);
        intent.setData(uri);
        intent.addCategory(WEEX_CATEGORY);
        this.mWXSDKInstance.getContext().startActivity(intent);


        // The module event fires only when the page registered a listener for "event" on this
        // module, and only after the new activity has been started.
        if (mWXSDKInstance.checkModuleEventRegistered(MODULE_EVENT_NAME, this)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("param1", "param1");
            //fire module event
            mWXSDKInstance.fireModuleEvent(MODULE_EVENT_NAME, this, params);
        }
    }


    private static final String WEEX_ACTION = "com.baochun.android.intent.action.WEEX";
    private static final String WEEX_CATEGORY = "com.baochun.android.intent.category.WEEX";


    /**
     * Runs off the UI thread; updates the analytics user account only when both userId and schid
     * are non-empty.
     */
    @JSMethod(uiThread = false)
    public void loginEvent(String userId, String schid, JSCallback jsCallback) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(schid)) {
            MANServiceProvider.getService().getMANAnalytics().updateUserAccount(userId, schid);

        }
    }

    /**
     * Registers userId with the analytics service, skipping null or empty ids.
     */
    @JSMethod(uiThread = false)
    public void registerEvent(String userId, JSCallback jsCallback) {
        if (!TextUtils.isEmpty(userId)) {
            //注册用户
            MANServiceProvider.getService().getMANAnalytics().userRegister(userId);
        }
    }

    /**
     * 上报页面事件：pageName 为页面名称，referPage 为来源页面，duration 为停留时长，map 为自定义参数
     **/
    @JSMethod(uiThread = false)
    public void setPageEvent(String referPage, String pageName, long duration, Map<String, String> map, final JSCallback jsCallback) {
        // A page hit needs a page name; without one nothing is sent.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        MANPageHitBuilder builder = new MANPageHitBuilder(pageName);
        if (!TextUtils.isEmpty(referPage)) {
            builder.setReferPage(referPage);
        }
        // A zero or negative duration is left unset rather than sent.
        if (duration > 0) {
            builder.setDurationOnPage(duration);
        }
        // Custom properties are attached only when the map has entries, so a null or empty map
        // adds none.
        if (map != null && !map.isEmpty()) {
            builder.setProperties(map);

        }
        MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
    }

    /**
     *  设置自定义事件
     **/
    @JSMethod(uiThread = false)
    public void setEvent(String page, String key, long duration, Map<String, String> map) {
        // Custom events follow the same rules as setPageEvent: key is required, while page, a
        // positive duration and a non-empty map are optional.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        MANHitBuilders.MANCustomHitBuilder builder = new MANHitBuilders.MANCustomHitBuilder(key);
        if (!TextUtils.isEmpty(page)) {
            builder.setEventPage(page);
        }

        if (duration > 0) {
            builder.setDurationOnEvent(duration);
        }

        if (map != null && !map.isEmpty()) {
            builder.setProperties(map);

        }
        MANServiceProvider.getService().getMANAnalytics().getDefaultTracker().send(builder.build());
    }
}
