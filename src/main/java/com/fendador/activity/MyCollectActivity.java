/*
 * Shows the logged-in user's collected items as a paged list fetched with
 * BaoChunApi.getMyCollectsList. Every start and every pull-to-refresh reload from page 1, and
 * stopping a scroll at the last row loads the next page while hasNext is true. The pending field
 * holds the one handler whose answer is acted on, so an answer to a request that was replaced is
 * dropped. Tapping a row opens the detail screen for that collected content.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.adapter.MyColletListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.MyCollectEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.view.TitleBar;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyCollectActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView listview;
	
	private List<MyCollectEntity> collectList;
	/**
	 * One-based page number; onLoadMore raises it and the failure paths lower it again.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Starts false and is set from the last successful page, so load-more before the first answer
	 * only shows the "no more" toast.
	 */
	private boolean hasNext;
	/** The handler of the request in flight, or null; answers to replaced requests are dropped. */
	private AsyncHttpResponseHandler pending;
	

	private MyColletListAdapter adapter = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_my_collect_list);
		listview = (XListView) findViewById(R.id.collect_list);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TitleBar titleView = (TitleBar) findViewById(R.id.collect_titleBar);
		titleView.showCenterTitle(R.string.menu_myCollect);
		titleView.showBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		openProgressDialog(R.string.tips_isLoding, false);
		onRefresh();
	}
	
	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores a second tap in quick succession so the detail screen is not opened
				// twice.
				if(AppUtils.isFastDoubleClick()) {
					return;
				}
				Bundle bundle = new Bundle();
				try {
					MyCollectEntity collect = (MyCollectEntity) parent.getItemAtPosition(position);
					bundle.putString("catalogId", collect.getContentId());
					bundle.putString("catalogName", collect.getContentTitle());
					AppUtils.startToDetailAct(MyCollectActivity.this, bundle, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listview.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last item, unless a request is in flight
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pending == null
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onXScrolling(View view) {
			}
		});
	}
	
	private void getDate() {
		if (!AppUtils.checkNetWork()) {
			AppUtils.showMyToast(this,R.string.tips_network_not_connected);
			// onLoad never runs on this path, so the progress dialog and indicators are closed here.
			closeProgressDialog();
			listview.stopRefresh();
			listview.stopLoadMore();
			// Undoes the increment from onLoadMore; after a refresh this gives 0, so the next
			// load-more asks for page 1 again.
			pageNo--;
			return;
		} else {
			try {
				// The assignment to pending runs before the request is sent, so the callbacks can
				// compare themselves with it.
				BaoChunApi.getMyCollectsList(pageNo, pageSize, pending = new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] data) {
						LogUtil.d(TAG, "  statusCode: " + statusCode + "  data: "
								+ (data == null ? "" : new String(data)));
						// The empty-body check runs before the pending check, but onFailure
						// repeats that check, so a replaced request is still ignored.
						if(data == null || data.length < 1) {
							onFailure(statusCode, headers, data, null);
							return;
						}
						if (pending != this) {
							return;
						}
						// Clearing pending here allows the scroll listener to start the next
						// request.
						pending = null;
							
						JSONObject result = JSON.parseObject(new String(data));
						int code = result.getIntValue("code");
						
						if(code == 0) {
							// The answer carries the list under collects.data and the more-pages
							// flag under collects.hasNext.
							JSONObject collects = result.getJSONObject("collects");
							if(collects != null) {
								collectList = JSON.parseArray(collects.getString("data"), MyCollectEntity.class);
								hasNext = collects.getBooleanValue("hasNext");
								setViewData(collectList);
							}
						} else {
							closeProgressDialog();
							String message = result.getString("message");
							// A 401 code replaces the server's message with a fixed login-expired
							// text.
							if(code == Constant.ERR_401) {
								message = "登录过期，请重新登录";
							}
							closeProgressDialog();
							listview.stopRefresh();
							listview.stopLoadMore();
							// Lowers the page number so the failed page is requested again.
							pageNo--;
							AppUtils.showMyToast(MyCollectActivity.this, message);
						}
						
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
						if (pending != this) {
							return;
						}
						pending = null;
						closeProgressDialog();
						listview.stopRefresh();
						listview.stopLoadMore();
						pageNo--;
						AppUtils.showMyToast(MyCollectActivity.this, "获取收藏列表失败");
					}
				});
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void setViewData(List<MyCollectEntity> data) {
		
		if(adapter == null){
			adapter = new MyColletListAdapter(this);
			listview.setAdapter(adapter);
		}
		
		// Tests the collectList field, which getDate sets to the same list it passes in as data.
		if (collectList != null && collectList.size() > 0) {
			adapter.appendToList(data);
		} else {
			AppUtils.showMyToast(this, R.string.tips_nodata);
		}
		// Stops the refresh and load indicators and closes the progress dialog once a page has
		// been shown.
		onLoad();
	}

	@Override
	public void onRefresh() {
		LogUtil.e(TAG, "onRefresh---"+ pageNo+"  "+pageSize);
		if(adapter != null)
			adapter.clear();
		// Starting a refresh replaces pending in getDate, so an answer to an earlier load-more is
		// dropped when it arrives.
		pageNo = 1;
		getDate();
	}

	@Override
	public void onLoadMore() {
		if (hasNext) {
			// The page number moves forward before the request and is moved back on failure.
			pageNo += 1;
			getDate();
		} else {
			AppUtils.showMyToast(this, R.string.tips_nomore);
		}
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		closeProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter != null) {
			adapter = null;
		}
	}
}
