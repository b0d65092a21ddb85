/*
 * Stand-in for Umeng's UMShareAPI, which is not available here. No platform app hands results back, so
 * onActivityResult has nothing to pass on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI sInstance = new UMShareAPI();

    /**
     * The context is ignored here, unlike Umeng's UMShareAPI, which initialises with it.
     */
    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
