/*
 * Stand-in for the Weex SDK's WXComponent, which is not available here: a native view a page can hold.
 * Fired events are recorded on the instance (WXSDKInstance.getFiredEvents).
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent {
    private final WXSDKInstance mInstance;
    private View mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        // The parent, type and component data are dropped, so nothing here can reach a component's
        // parent or attributes.
        mInstance = instance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    protected abstract View initComponentHostView(Context context);

    protected void onFinishLayout() {
    }

    /** The host view, made by initComponentHostView and laid out (onFinishLayout) on the first call. */
    public View getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
            onFinishLayout();
        }
        return mHost;
    }

    public void fireEvent(String type) {
        mInstance.getFiredEvents().add(type);
    }
}
