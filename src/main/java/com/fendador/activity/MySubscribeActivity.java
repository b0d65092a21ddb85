/*
 * Shows the user's subscriptions as a paged list, reloaded from page 1 whenever the screen starts
 * and extended when scrolling stops on the last row with no request in flight. getData requests
 * the page in pageNo and stores its handler in pending; handlers whose request has been replaced
 * drop their answer. Code 0 sets hasNext and passes the items array to setViewData, which appends
 * it to the adapter and stops the indicators. Failures, other codes and a missing network close
 * the dialog, stop the indicators and undo the pageNo step.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.adapter.MySubscribeAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.MySubscribeEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.view.TitleBar;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 *我的订阅
 * 
 */
public class MySubscribeActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	/**
	 * False until a page says otherwise, so onLoadMore shows the no-more toast before the first
	 * answer or after a failed one.
	 */
	private boolean hasNext;
	
	private MySubscribeAdapter adapter;
	
	private int pageNo = 1;
	private int pageSize = 10;
	/** The handler of the request in flight, or null; answers to replaced requests are dropped. */
	private AsyncHttpResponseHandler pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_my_subscribe);
		xListView = (XListView) findViewById(R.id.subscribe_listview);
		// Further pages are asked for by the scroll listener, which calls onLoadMore.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TitleBar titleView  =  (TitleBar) findViewById(R.id.subscribe_titleBar);
		titleView.showCenterTitle(R.string.menu_mySubscribe);
		titleView.showBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		openProgressDialog(R.string.tips_isLoding, false);
		onRefresh();
	}
	
	private void setListener() {
		xListView.setOnScrollListener(new XListView.OnXScrollListener() {
			@Override
			public void onXScrolling(View view) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible and no request is in flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pending == null
						&& view.getLastVisiblePosition() == (view.getCount() - 1)){
					onLoadMore();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	
	/**
	 * Uses the pageNo field as set by onRefresh or onLoadMore; a failure here moves it back by
	 * one.
	 */
	private void getData() {
		if (!AppUtils.checkNetWork()) {
			closeProgressDialog();
			xListView.stopRefresh();
			xListView.stopLoadMore();
			pageNo--;
			AppUtils.showMyToast(this, R.string.tips_network_not_connected);
			return;
		}
		
		// 获取我的订阅
		try {
			BaoChunApi.getMySubscribe(pageNo, pageSize, pending = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responsBody) {
					// An empty or missing body is handled as a failure, and onFailure decides
					// whether the answer is stale.
					if (responsBody == null || responsBody.length < 1) {
						onFailure(statusCode, headers, responsBody, null);
						return;
					}
					if (pending != this) {
						return;
					}
					pending = null;
					LogUtil.d(TAG,"responsBody: " + new String(responsBody));
					JSONObject jsonObject = JSONObject.parseObject(new String(responsBody));
					// getIntValue yields 0 for a missing code, which counts as success.
					int code =jsonObject.getIntValue("code");
					if(code==0){
						hasNext = jsonObject.getBooleanValue("hasNext");
						// Rows come from the items array; an empty array leads to the
						// no-subscriptions toast.
						List<MySubscribeEntity> subscribList = JSON.parseArray(jsonObject.getString("items"), MySubscribeEntity.class);
						setViewData(subscribList);
					} else {
						closeProgressDialog();
						String message = jsonObject.getString("message");
						// Constant.ERR_401 replaces the server's message with a fixed re-login
						// text.
						if(code==Constant.ERR_401){
							message ="登录过期，请重新登录";
						}
						closeProgressDialog();
						xListView.stopRefresh();
						xListView.stopLoadMore();
						pageNo--;
						AppUtils.showMyToast(MySubscribeActivity.this, message);
					}
					
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (pending != this) {
						return;
					}
					pending = null;
					closeProgressDialog();
					xListView.stopRefresh();
					xListView.stopLoadMore();
					pageNo--;
					AppUtils.showMyToast(MySubscribeActivity.this,R.string.tips_getinfo_failed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showMyToast(MySubscribeActivity.this,R.string.tips_getinfo_failed);
		}
	}
	
	protected void setViewData(List<MySubscribeEntity> subscribList) {
		if(adapter==null){
			adapter = new MySubscribeAdapter(this);
			xListView.setAdapter(adapter);
		}
		// An empty page still ends in onLoad, so the indicators stop and pageNo keeps its new
		// value.
		if (subscribList != null && subscribList.size() >= 1) {
			adapter.appendToList(subscribList);	
		} else {
			AppUtils.showMyToast(this,"没有订阅信息");
		}
		onLoad();
	}

	@Override
	public void onRefresh() {
		if(adapter!=null){
			// Clearing first means the list is empty while page 1 loads and stays empty if that
			// load fails.
			adapter.clear();
		}
		pageNo = 1;
		getData();
	}
	
	@Override
	public void onLoadMore() {
		if (hasNext) {
			// pageNo advances before the request; a failed request moves it back.
			pageNo++;
			getData();
		} else {
			AppUtils.showMyToast(this, R.string.tips_nomore);
		}
	}
	
	/**
	 * Runs after every page handed to setViewData, empty or not, and stamps the refresh time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
		closeProgressDialog();
	}

}
