/*
 * Loads one futures contract by the "code" extra and shows its price, change, open, high, low,
 * volume and update time. The title bar shows the "name" extra or a default title, and the code is
 * shown at once. initData fetches the details a single time from onCreate, and setViewData then
 * spreads the reply's "futures" object over the text views. Nothing is refreshed afterwards.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 期货合约详情：按"code"加载行情，"name"为所在市场名称
 */
public class FutureDetailActivity extends BaseActivity {
	/**
	 * Contract code sent to the server; it is null when the intent had no extras.
	 */
	private String code;
	private String name;

	private TextView tvName;
	private TextView tvPrice;
	private TextView tvRise;
	private TextView tvOpen;
	private TextView tvHigh;
	private TextView tvLow;
	private TextView tvVolume;
	private TextView tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_future_detail);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			code = bundle.getString("code");
			name = bundle.getString("name");
		}
		initViews();
		TitleBar titleBar = (TitleBar) findViewById(R.id.future_detail_titleBar);
		// Falls back to the default title when no name was passed or the name is empty.
		titleBar.showCenterTitle(StringUtils.isEmpty(name) ? getString(R.string.future_detail_title) : name);
		titleBar.showBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Placeholder until setViewData replaces it with the name and the code.
		tvName.setText(code);
		initData();
	}

	@Override
	public void initViews() {
		super.initViews();
		tvName = (TextView) findViewById(R.id.future_detail_name);
		tvPrice = (TextView) findViewById(R.id.future_detail_price);
		tvRise = (TextView) findViewById(R.id.future_detail_rise);
		tvOpen = (TextView) findViewById(R.id.future_detail_open);
		tvHigh = (TextView) findViewById(R.id.future_detail_high);
		tvLow = (TextView) findViewById(R.id.future_detail_low);
		tvVolume = (TextView) findViewById(R.id.future_detail_volume);
		tvTime = (TextView) findViewById(R.id.future_detail_time);
	}

	@Override
	public void initData() {
		super.initData();
		if (!AppUtils.checkNetWork()) {
			showMyToast(R.string.tips_network_not_connected);
			return;
		}
		openProgressDialog(R.string.tips_isLoding, false);
		try {
			BaoChunApi.getFuturesDetail(code, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					closeProgressDialog();
					String body = responseBody == null ? "" : new String(responseBody);
					LogUtil.e(TAG, "code: " + code + " data: " + body);
					// Same order of checks as the article screen: no object, then a non-zero code
					// with its message, then no "futures" object, and only then success.
					JSONObject json = JSON.parseObject(body);
					if (json == null) {
						showMyToast(R.string.tips_load_failed);
					} else if (json.getIntValue("code") != 0) {
						showMyToast(json.getString("message"));
					} else if (json.getJSONObject("futures") == null) {
						showMyToast(R.string.tips_not_getcontent);
					} else {
						setViewData(json.getJSONObject("futures"));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					closeProgressDialog();
					showMyToast(R.string.tips_load_failed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressDialog();
			showMyToast(R.string.tips_load_failed);
		}
	}

	private void setViewData(JSONObject futures) {
		// Name and code are separated by two spaces; a missing field prints as "null".
		tvName.setText(futures.getString("name") + "  " + futures.getString("code"));
		tvPrice.setText(futures.getString("price"));
		// 涨跌颜色与期货列表一致
		float rise = futures.getFloatValue("rise");
		// One color for zero, one for a fall and one for a rise. Example: a rise of -0.5 takes the
		// middle color and 1.2 takes the last one.
		tvRise.setTextColor(rise == 0 ? 0xff980000 : rise < 0 ? 0xff6aa84f : 0xffff6600);
		// The text is the server's string as sent, so the float read above does not change its
		// format.
		tvRise.setText(futures.getString("rise"));
		// Each line is a format string from resources filled with the raw server value.
		tvOpen.setText(getString(R.string.future_open, futures.getString("open")));
		tvHigh.setText(getString(R.string.future_high, futures.getString("high")));
		tvLow.setText(getString(R.string.future_low, futures.getString("low")));
		tvVolume.setText(getString(R.string.future_volume, futures.getString("volume")));
		tvTime.setText(getString(R.string.future_time, futures.getString("updateTime")));
	}
}
