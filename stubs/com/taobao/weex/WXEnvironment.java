/*
 * Stand-in for the Weex SDK's WXEnvironment, which is not available here. The application is taken from
 * the first WXSDKInstance's context; the cache paths are the application's own.
 */
package com.taobao.weex;

import android.app.Application;
import android.content.Context;

import java.io.File;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    public static String getCacheDir() {
        return sApplication.getCacheDir().getPath();
    }

    public static String getDiskCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }
}
