/*
 * Shows the user's push messages as a paged list, reloaded from page 1 each time the screen starts
 * and extended when scrolling stops on the last row. getData asks for the page in pageNo and
 * records its handler in pending, so only the latest request's answer is acted on. An answer with
 * code 0 sets hasNext from the top-level field and hands the contents array to setViewData, which
 * appends it to the adapter. Errors, other codes and a missing network stop the indicators, close
 * the dialog and step pageNo back.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.adapter.MyPushAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.MyPushEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.view.TitleBar;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 *我的推送
 * 
 */
public class MyPushActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	/**
	 * Starts false, so until a page reports hasNext, onLoadMore only shows the no-more toast;
	 * getBooleanValue also gives false when the field is absent.
	 */
	private boolean hasNext;
	
	private MyPushAdapter adapter;
	
	private int pageNo = 1;
	private int pageSize = 10;
	/** The handler of the request in flight, or null; answers to replaced requests are dropped. */
	private AsyncHttpResponseHandler pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_my_push_list);
		listView = (XListView) findViewById(R.id.push_ListView);
		setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TitleBar titleView  =  (TitleBar) findViewById(R.id.push_titleBar);
		titleView.showCenterTitle(R.string.menu_myPush);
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
		
		// Pages after the first are started by the scroll listener below, which calls onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		
		listView.setOnScrollListener(new XListView.OnXScrollListener() {
			@Override
			public void onXScrolling(View view) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requiring no request in flight keeps a fling to the end during a load from
				// asking for the next page twice.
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
	 * Reads the pageNo field directly; onRefresh sets it to 1 and onLoadMore moves it forward
	 * before calling.
	 */
	private void getData() {
		if (!AppUtils.checkNetWork()) {
			closeProgressDialog();
			listView.stopRefresh();
			listView.stopLoadMore();
			pageNo--;
			AppUtils.showMyToast(this, R.string.tips_network_not_connected);
			return;
		}
		
		// 获取我的推送
		try {
			BaoChunApi.getMyPushList(pageNo, pageSize, pending = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responsBody) {
					// An empty or missing body goes to onFailure, which does the stale-answer
					// check and the pageNo rollback itself.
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
					// A body without code reads as 0 and is treated as success.
					int code =jsonObject.getIntValue("code");
					if(code==0){
						hasNext = jsonObject.getBooleanValue("hasNext");
						// The rows come from the contents array; an empty array reaches the
						// no-data branch of setViewData.
						List<MyPushEntity> pushList = JSON.parseArray(jsonObject.getString("contents"), MyPushEntity.class);
						setViewData(pushList);
					} else {
						closeProgressDialog();
						String message = jsonObject.getString("message");
						// A code equal to Constant.ERR_401 swaps the server's message for a fixed
						// re-login text.
						if(code==Constant.ERR_401){
							message ="登录过期，请重新登录";
						}
						closeProgressDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
						pageNo--;
						AppUtils.showMyToast(MyPushActivity.this, message);
					}
					
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (pending != this) {
						return;
					}
					pending = null;
					closeProgressDialog();
					listView.stopRefresh();
					listView.stopLoadMore();
					pageNo--;
					AppUtils.showMyToast(MyPushActivity.this,R.string.tips_getinfo_failed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showMyToast(MyPushActivity.this,R.string.tips_getinfo_failed);
		}
	}
	
	protected void setViewData(List<MyPushEntity> pushList) {
		if(adapter==null){
			adapter = new MyPushAdapter(this);
			listView.setAdapter(adapter);
		}
		// An empty page gets the same no-data toast as a null one, yet onLoad still runs.
		if (pushList != null && pushList.size() >= 1) {
			adapter.appendToList(pushList);	
		} else {
			AppUtils.showMyToast(this,R.string.tips_nodata);
		}
		onLoad();
	}

	@Override
	public void onRefresh() {
		if(adapter!=null){
			// Old rows are dropped before page 1 is requested, so a failed refresh shows an empty
			// list.
			adapter.clear();
		}
		pageNo = 1;
		getData();
	}
	
	@Override
	public void onLoadMore() {
		if (hasNext) {
			// pageNo moves on before the request; a failed request moves it back.
			pageNo++;
			getData();
		} else {
			AppUtils.showMyToast(this, R.string.tips_nomore);
		}
	}
	
	/**
	 * Stops both indicators, stamps the refresh time and closes the dialog after every page that
	 * reaches setViewData.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
		closeProgressDialog();
	}
}
