/*
 * Shows one catalog's news entries in a paged list; the catalog id and title come from the intent
 * extras. Every start reloads from page 1, pull-to-refresh does the same, and stopping a scroll at
 * the last row requests the next page. Each answer is parsed from JSON into NewsBaseEntity and
 * appended to NewsListAdapter, and tapping an entry whose type is not "catalog" opens the detail
 * screen. The loading flag and hasNextPage together decide whether another page may be requested.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.fendador.adapter.NewsListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.NewsBaseEntity;
import com.fendador.been.NewsEntity;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.TitleBar;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MoreCatalogListActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listView;
	TitleBar titleView;
	
	NewsListAdapter mAdapter;
	String catalogId;
	String title;
	
	/**
	 * One-based page number of the last page requested; onLoadMore raises it before sending and
	 * failures lower it again.
	 */
	private int requestPage = 1;
	private int requestCount = 10;
	/**
	 * Copied from the server's hasNext flag after each successful page; onLoadMore stops
	 * requesting once it is false.
	 */
	private boolean hasNextPage = true;
	/**
	 * True while a request is in flight, so the scroll listener does not start a second one.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_more_list);
		
		Bundle extras = getIntent().getExtras();
		catalogId = extras.getString("catalogId");
		title = extras.getString("catalogName");
		
		initViews();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		listView = (XListView) findViewById(R.id.pager_more_ListView);
		// Pull-to-load is off, so the next page is requested only from the scroll listener.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		setListener();
	}


	@Override
	protected void onStart() {
		super.onStart();
		titleView = (TitleBar) findViewById(R.id.more_titleBar);
		titleView.showBackBtn(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		setIntentDate();
		// The dialog stays open until a response callback or the offline branch of initData closes
		// it.
		openProgressDialog(R.string.tips_isLoding, false);
		onRefresh();
	}

	private void setIntentDate() {
		if(titleView != null) {
			// An empty or missing title from the extras falls back to the generic "more" string.
			if(StringUtils.isEmpty(title)){
				title = getResources().getString(R.string.more);
			}
			titleView.showLeftStr(title, getResources().getColor(R.color.white), 18.0F, 0, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					NewsEntity newsEntity = (NewsEntity) listView.getItemAtPosition(position);
					Bundle extras = new Bundle();
					LogUtil.e(TAG, "newsEntity: " + (newsEntity == null ? null : newsEntity.getId() + "  : " + newsEntity.getType()));
					
					if (newsEntity != null) {
						extras.putString("catalogId", newsEntity.getId());
						// Entries of type "catalog" open nothing; every other entry opens the
						// detail screen with its id and title under the same keys this activity
						// reads from its own extras.
						if (!"catalog".equals(newsEntity.getType())) {
							extras.putString("catalogName", newsEntity.getTitle());
							AppUtils.startToDetailAct(MoreCatalogListActivity.this, extras, 0);
						}
					}
					
				} catch (Exception e) {
					// Any failure while reading the tapped row ends in a toast instead of a crash.
					AppUtils.showMyToast(MoreCatalogListActivity.this, R.string.tips_getinfo_failed);
					e.printStackTrace();
				}
			}
		});

		listView.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					onLoadMore();
				}
			}

			@Override
			public   void onScroll(AbsListView view,
						int firstVisibleItem,
						int visibleItemCount,
						int totalItemCount) {
			}

			@Override
			public void onXScrolling(View view) {
			}
		});
	}
	
	private void initData(int page, int count) {
		if (!AppUtils.checkNetWork()) {
			// Undoes the increment made by onLoadMore. After a refresh this turns 1 into 0, so a
			// later load-more asks for page 1 again.
			requestPage--;
			closeProgressDialog();
			showMyToast(R.string.tips_network_not_connected);
		} else {
			
			try {
				loading = true;
				BaoChunApi.getContentsList(catalogId, page, count, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						loading = false;
						closeProgressDialog();
						LogUtil.e(TAG, "channel_id: " + catalogId + "  -responseBody: "
								+ (responseBody == null ? "" : new String(responseBody)));
						// An empty body is handled as a failure, which also lowers the page
						// number.
						if(responseBody != null && responseBody.length >= 1) {
							try {
								
								NewsBaseEntity bean = JSON.parseObject(new String(responseBody), NewsBaseEntity.class);
								if(bean != null) {
									// Code 0 means success; any other code shows the server's
									// message when it has one, and the page number is left as it
									// was.
									if(bean.getCode() == 0) {
										hasNextPage = bean.getHasNext();
										setViewData(bean.getContents());
									} else  if(!StringUtils.isEmpty(bean.getMessage())) {
										showMyToast(bean.getMessage());
									}
								}
								
							} catch (Exception e) {
								// A parse error is treated like a network failure, so the page
								// counter is lowered and the failure toast is shown.
								onFailure(statusCode, headers, responseBody, e);
								e.printStackTrace();
							}
						} else {
							onFailure(statusCode, headers, responseBody, null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogUtil.e(TAG, "onFailure: statusCode: " + statusCode + " error: "
								+ (error == null ? null : error.getMessage()));
						loading = false;
						requestPage--;
						closeProgressDialog();
						showMyToast(R.string.tips_getinfo_failed);
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *	设置数据
	 * @param newsList
	 */
	private void setViewData(List<NewsEntity> newsList) {
		// The adapter is created on the first successful page; later pages are appended to it.
		if(mAdapter == null) {
			mAdapter =new NewsListAdapter(this);
			listView.setAdapter(mAdapter);
		}
		closeProgressDialog();
		if (newsList != null && newsList.size() >= 1) {
			mAdapter.appendToList(newsList);
		} else {
			showMyToast(R.string.tips_not_getcontent);
		}
	}

	@Override
	public void onRefresh() {
		if(mAdapter != null) {
			mAdapter.clear();
		}
		requestPage = 1;
		initData(requestPage, requestCount);
		// Stops the refresh and load indicators right after the request is sent, not when the
		// answer arrives.
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		if(hasNextPage) {
			// The page counter moves forward before the request is sent and is moved back if the
			// request fails, so the failed page is asked for again.
			requestPage ++;
			initData(requestPage, requestCount);
		} else {
			// Shown when the last answer reported no further pages.
			showMyToast(R.string.tips_nomore);
		}
		onLoad();
	}
	
	/*
	 * 停止刷新、加载，更新时间
	 */
	private void onLoad() {
		if(listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAdapter != null) {
			mAdapter = null;
		}
		// Frees the bitmaps held in Universal Image Loader's shared memory cache.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
