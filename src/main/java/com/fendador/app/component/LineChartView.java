/*
 * Weex component that draws a line chart inside a WebView showing bc-chart.html from the assets,
 * by calling that page's setOption and setLineOption JavaScript functions. Values arrive through
 * the "options" property or the setOptions and reload JS methods and are stored. They are pushed
 * only after onPageFinish sets mLoadFinish, which then replays both stored values. Each push fires
 * a "finish" event.
 */
package com.fendador.app.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.IWebView;

import java.util.Date;

public class LineChartView extends WXComponent implements IWebView.OnPageListener {
	/**
	 * Raw JavaScript object text for setOption, inserted as-is into the javascript: URL.
	 */
	private String mCharInfo;
	/**
	 * [x,y,startY,step]
	 */
	private String[] mChartArr;
	private WebViewHolder mWebViewHolder;
	private WebView mWeb;
	/**
	 * Set by onPageFinish; before that, the setters only store their values.
	 */
	private boolean mLoadFinish;
	private Date createTime;

	public LineChartView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
		this(instance, parent, 0, basicComponentData);
	}

	public LineChartView(WXSDKInstance instance, WXVContainer parent, int type,
						 BasicComponentData basicComponentData) {
		super(instance, parent, type, basicComponentData);
		init();
	}

	private void init() {
		mWebViewHolder = new WebViewHolder(getContext());
	}

	@JSMethod
	public void reload(String[] arr) {
		this.mChartArr = arr;
		updateOption();
	}

	private void updateOption() {
		if (!mLoadFinish)
			return;
		// Arrays with fewer than four entries are ignored.
		if (mChartArr == null || mChartArr.length < 4) {
			return;
		}
		String xData = mChartArr[0];
		String yData = mChartArr[1];
		// Empty strings count as 0, so ["[1,2]","[3,4]","10",""] calls
		// setLineOption([1,2],[3,4],10,0). The x and y data are spliced in as raw text.
		int startY = TextUtils.isEmpty(mChartArr[2])?0:Integer.parseInt(mChartArr[2]);
		int step = TextUtils.isEmpty(mChartArr[3])?0:Integer.parseInt(mChartArr[3]);

		mWeb.loadUrl("javascript:setLineOption(" + xData + "," + yData + "," + startY + "," + step + ")");
		fireEvent("finish");
	}

	@WXComponentProp(name = "options")
	public void setChartInfo(String info) {
		this.mCharInfo = info;
		executeSetOptions();
	}

	public void executeSetOptions() {
		if (!mLoadFinish) {
			return;
		}
		if (!TextUtils.isEmpty(mCharInfo)){
			mWeb.loadUrl("javascript:setOption(" + mCharInfo + ")");
			fireEvent("finish");
		}

	}

	@JSMethod
	public void setOptions(String info) {
		this.mCharInfo = info;
		executeSetOptions();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected View initComponentHostView(@NonNull Context context) {
		View webView = mWebViewHolder.getView();
		// mWeb is assigned only here. mLoadFinish, which is set after the page loads, keeps the
		// setters from calling loadUrl before then.
		mWeb = mWebViewHolder.getWebView();
		webView.setBackgroundColor(Color.TRANSPARENT);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWebViewHolder.setOnPageListener(this);
		createTime = new Date();
		mWeb.loadUrl("file:///android_asset/bc-chart.html");
		mWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning false leaves alerts to the WebView's default handling.
				return false;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}
		});
		return webView;
	}

	@Override
	protected void onFinishLayout() {
		super.onFinishLayout();
	}

	@Override
	public void onPageFinish(String url, boolean canGoBack, boolean canGoForward) {
		// Replays the stored values: options first, then line data, so setOption runs before
		// setLineOption.
		mLoadFinish = true;
		executeSetOptions();
		updateOption();
	}

	@Override
	public void onPageStart(String url) {

	}

	@Override
	public void onReceivedTitle(String title) {

	}
}
