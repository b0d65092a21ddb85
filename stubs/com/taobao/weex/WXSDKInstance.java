/*
 * Stand-in for the Weex SDK's WXSDKInstance, which is not available here. It runs no JS: render hands the
 * render listener the render container as a plain view, or reports an empty bundle through onException.
 * It keeps the last rendered template and bundle URL, the events its components fired, and the callbacks
 * registered for global and module events, which stand in for the JS listeners.
 */
package com.taobao.weex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    public static String ACTION_DEBUG_INSTANCE_REFRESH = "DEBUG_INSTANCE_REFRESH";
    public static String ACTION_INSTANCE_RELOAD = "INSTANCE_RELOAD";

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    private final Context mContext;
    private RenderContainer mRenderContainer;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private String mTemplate;
    private final List<String> mFiredEvents = new ArrayList<>();
    private final Map<Object, List<JSCallback>> mEventCallbacks = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        WXEnvironment.sApplication = (Application) context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        // No JS runs here, so no nested instance is ever created and the interceptor is never asked.
    }

    public void setTrackComponent(boolean trackComponent) {
        // Nothing tracks components here.
    }

    public void setBundleUrl(String url) {
        mBundleUrl = url;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The template (bundle text) last given to render. */
    public String getTemplate() {
        return mTemplate;
    }

    /** The event types fired by this instance's components, in order. */
    public List<String> getFiredEvents() {
        return mFiredEvents;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (mRenderListener == null) {
            return; // destroyed
        }
        mTemplate = template;
        if (options != null && options.get("bundleUrl") != null) {
            mBundleUrl = (String) options.get("bundleUrl");
        }
        if (TextUtils.isEmpty(template)) {
            mRenderListener.onException(this, "-1", "template is empty");
            return;
        }
        View view = mRenderContainer != null ? mRenderContainer : new RenderContainer(mContext);
        // The listener is called synchronously inside render here, unlike Weex, where
        // onViewCreated and onRenderSuccess arrive later, once the JS has built the page. The size
        // reported is the container's current one, so a container not yet laid out reports 0 by 0.
        mRenderListener.onViewCreated(this, view);
        mRenderListener.onRenderSuccess(this, view.getWidth(), view.getHeight());
    }

    /** Registers a callback for a global event, as JS does through the globalEvent module. */
    public void addEventListener(String eventName, JSCallback callback) {
        callbacks(eventName).add(callback);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        for (JSCallback callback : callbacks(eventName)) {
            callback.invoke(params);
        }
    }

    /** Registers a callback for an event of one module, as JS does with module.addEventListener. */
    public void addModuleEventListener(String eventName, WXModule module, JSCallback callback) {
        callbacks(Arrays.asList(eventName, module)).add(callback);
    }

    public boolean checkModuleEventRegistered(String eventName, WXModule module) {
        return !callbacks(Arrays.asList(eventName, module)).isEmpty();
    }

    public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
        for (JSCallback callback : callbacks(Arrays.asList(eventName, module))) {
            callback.invoke(params);
        }
    }

    private List<JSCallback> callbacks(Object key) {
        return mEventCallbacks.computeIfAbsent(key, k -> new ArrayList<>());
    }

    // No modules or components live in this instance (JS would create them), so there is nobody to pass
    // activity results, permission results and lifecycle calls on to.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    public void destroy() {
        mRenderListener = null;
        mRenderContainer = null;
        mEventCallbacks.clear();
    }
}
