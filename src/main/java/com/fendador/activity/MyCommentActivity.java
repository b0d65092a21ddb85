/*
 * Shows the user's comments as a paged list, cleared and reloaded from page 1 each time the screen
 * starts, with further pages requested when scrolling stops on the last row and hasNext is true.
 * Every request goes through getDate, which stores its handler in pending; a handler ignores any
 * answer once pending points elsewhere, and clears pending before acting. A good answer is parsed
 * into a CommentEntity whose rows setViewData appends to the adapter. Any error, bad code or
 * missing network stops the list indicators, closes the dialog and steps pageNo back. Tapping a
 * row opens its detail screen with the comment's content id and title.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.adapter.MyCommentAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.CommentBean;
import com.fendador.been.CommentEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.view.TitleBar;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 我的评论
 */
public class MyCommentActivity extends BaseActivity  implements XListView.IXListViewListener {

	private XListView listview;
	/**
	 * Starts true, so a scroll-triggered load is allowed before any page has been read; each
	 * parsed CommentEntity replaces it with its own hasNext.
	 */
	private boolean hasNext = true;
	/**
	 * Page index sent to the server. It starts at 1, every refresh resets it to 1, and a failed
	 * request moves it back.
	 */
	private int pageNo=1;
	private int pageSize = 10;
	/** The handler of the request in flight, or null; answers to replaced requests are dropped. */
	private AsyncHttpResponseHandler pending;
	MyCommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_comment_list);
		listview = (XListView) findViewById(R.id.comment_list);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		
		setListener();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TitleBar titleView  =  (TitleBar) findViewById(R.id.comment_titleBar);
		titleView.showCenterTitle(R.string.menu_myComment);
		titleView.showBackBtn(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// onStart runs each time the screen becomes visible again, so coming back from a detail
		// screen also clears the list and reloads page 1.
		openProgressDialog(R.string.tips_isLoding, false);
		onRefresh();
		
	}
	
	private void setListener() {
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a quick second tap opening the detail screen twice; any exception
				// from the cast or the getters is printed and the tap does nothing.
				if (!AppUtils.isFastDoubleClick()){
					Bundle bundle = new Bundle();
					try {
						CommentBean comment = (CommentBean) parent.getItemAtPosition(position);
						bundle.putString("catalogId",comment.getContentId());
						bundle.putString("catalogName",comment.getContentTitle());
						AppUtils.startToDetailAct(MyCommentActivity.this, bundle, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		listview.setOnScrollListener(new XListView.OnXScrollListener() {
			
			@Override
			public void onXScrolling(View view) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped, no request is in flight and the last
				// row is visible; with 10 rows, getCount() - 1 is 9, so the last visible position
				// must be 9.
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
	 * Sends the page numbers it is given, but its failure paths step back the pageNo field, so
	 * callers pass pageNo itself.
	 */
	private void getDate( int pageno,int pagesize) {
		if (!AppUtils.checkNetWork()) {
			AppUtils.showMyToast(this, R.string.tips_network_not_connected);
			closeProgressDialog();
			listview.stopRefresh();
			listview.stopLoadMore();
			// If the first request fails here, pageNo drops from 1 to 0, and the next onLoadMore
			// asks for page 1 again.
			pageNo--;
			return;
		}
		
		// 获取我的评论
		try {
			// pending is set before the request goes out, so the scroll listener starts no other
			// load until this handler answers.
			BaoChunApi.getMyCommentsList(pageno,pagesize, pending = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {
					if (pending != this) {
						return;
					}
					pending = null;
					LogUtil.e(TAG,"  " +  "statusCode: " + statusCode + "  data: " + (data != null ? new String(data) : null));
					if(data != null && data.length > 0){
						JSONObject jsonObject = JSON.parseObject(new String(data));
						// fastjson's getIntValue gives 0 when code is absent, so a body without
						// code takes the success branch.
						int code =jsonObject.getIntValue("code");
						if (code == 0) {
							//评论列表实体
							CommentEntity mycommentEntity = JSONObject.parseObject(jsonObject.getString("comments"), CommentEntity.class);
							if(mycommentEntity != null){
								hasNext = mycommentEntity.getHasNext();
								setViewData(mycommentEntity.getData());
							}  else {
								closeProgressDialog();
								showMyToast(R.string.tips_nodata);
							}
						} else {
							String message = jsonObject.getString("message");
							closeProgressDialog();
							// A code equal to Constant.ERR_401 replaces the server's message with
							// a fixed re-login text.
							if(code==Constant.ERR_401){
								message ="登录过期，请重新登录";
							}
							closeProgressDialog();
							listview.stopRefresh();
							listview.stopLoadMore();
							pageNo--;
							showMyToast(message);
						}
					} else {
						// An empty body leaves pageNo unchanged and still stops the indicators
						// through onLoad.
						showMyToast(R.string.tips_nodata);
						onLoad();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (pending != this) {
						return;
					}
					pending = null;
					AppUtils.showMyToast(MyCommentActivity.this,"获取评论列表失败");
					closeProgressDialog();
					listview.stopRefresh();
					listview.stopLoadMore();
					pageNo--;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showMyToast(MyCommentActivity.this,"获取评论列表失败");
			closeProgressDialog();
		}
		
	}

	protected void setViewData(List<CommentBean> data) {
		// The adapter is made on the first answer and kept; later pages are appended to it, and
		// only onRefresh clears it.
		if (adapter == null) {
			adapter = new MyCommentAdapter(this);
			listview.setAdapter(adapter);
		}
		if (data != null && data.size() > 0) {
			adapter.appendToList(data);		
		} else {
			showMyToast("没有评论内容");
		}
		onLoad();
		
	}

	@Override
	public void onRefresh() {
		if (adapter != null) {
			// Clearing before the request empties the list at once, so a failed refresh leaves it
			// empty.
			adapter.clear();
		}
		pageNo = 1;
		getDate(pageNo,pageSize);
	}
	
	@Override
	public void onLoadMore() {
		if (hasNext) {
			// pageNo advances before the request; a failed request moves it back.
			pageNo++;
			getDate(pageNo,pageSize);
		} else {
			AppUtils.showMyToast(this, R.string.tips_nomore);
		}
	}
	
	/**
	 * Stops both pull indicators and closes the dialog. It runs after every successful page,
	 * including an empty one or an empty answer.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		closeProgressDialog();
	}
	

	@Override
	protected void onDestroy() {
		if(adapter !=null){
			adapter =null;
		}
		super.onDestroy();
	}
}
