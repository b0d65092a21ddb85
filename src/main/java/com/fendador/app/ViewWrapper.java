package com.fendador.app;

import android.view.View;

import com.taobao.weex.WXSDKInstance;

/**
 * Wraps the root view of a rendered Weex page before the page screen shows it.
 */
public interface ViewWrapper {
    /**
     * @return the view to show in place of view, or null to show view itself
     */
    View wrap(WXSDKInstance instance, View view);
}
