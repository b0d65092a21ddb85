/* Stand-in for the Weex SDK's IWebView, which is not available here: only its page listener is used. */
package com.taobao.weex.ui.view;

public interface IWebView {
    interface OnPageListener {
        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }
}
