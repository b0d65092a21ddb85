/*
 * Creates one WebView on first use, with JavaScript on, and forwards its page start and finish
 * events to an IWebView.OnPageListener. getView must run before the other methods, because the
 * WebView exists only after that first call.
 */
package com.fendador.app.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.weex.ui.view.IWebView;

/**
 * Holds the WebView of a web-based component and reports its page loads to an
 * IWebView.OnPageListener.
 */
public class WebViewHolder {
	private final Context mContext;
	private WebView mWebView;

	public WebViewHolder(Context context) {
		mContext = context;
	}

	public View getView() {
		// The WebView is built once, so the settings here apply once and later calls return the
		// same view.
		if (mWebView == null) {
			mWebView = new WebView(mContext);
			mWebView.getSettings().setJavaScriptEnabled(true);
		}
		return mWebView;
	}

	/**
	 * Null until getView has been called.
	 */
	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Reports through a WebViewClient, since the component sets its own WebChromeClient.
	 */
	public void setOnPageListener(final IWebView.OnPageListener listener) {
		// Replaces any WebViewClient set earlier, and throws NullPointerException if getView has
		// not run yet.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				listener.onPageStart(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Sends the finished url and whether the WebView can now go back or forward.
				listener.onPageFinish(url, view.canGoBack(), view.canGoForward());
			}
		});
	}
}
