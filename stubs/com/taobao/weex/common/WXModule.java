/* Stand-in for the Weex SDK's WXModule, which is not available here: the base of native modules JS calls. */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    /**
     * Only the permission-result hook is kept here; Weex's WXModule also has activity-result and
     * lifecycle hooks.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
