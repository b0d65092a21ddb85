/*
 * Shows an article's comments page by page. onRefresh clears the adapter and loads page 1,
 * onLoadMore asks for the next page while the server reports there is one, and getData appends
 * each page and records hasNext. Pull-down refresh comes from XListView, while loading more is
 * started by the scroll listener when the list stops at its last row. Posting a comment needs a
 * login, non-empty text and a network, and a successful post reloads the list from page 1.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.adapter.CommentListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.been.CommentEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.TitleBar;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 文章的评论列表（分页），登录后可发表评论
 */
public class CommentListActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listview;
	private EditText etComment;
	private Button btnSend;
	private CommentListAdapter adapter;
	private String contentId;
	/**
	 * Taken from the last page's reply. A page with no comments sets it to false, after which
	 * scrolling to the end only shows the no-more toast.
	 */
	private boolean hasNext = true;
	/**
	 * 1-based number of the last page requested.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contentId = bundle.getString("catalogId");
		}
		initViews();
		TitleBar titleBar = (TitleBar) findViewById(R.id.commentList_titleBar);
		titleBar.showCenterTitle(R.string.comment_list_title);
		titleBar.showBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The dialog opened here is closed by onLoad when the first page answers or fails.
		openProgressDialog(R.string.tips_isLoding, false);
		onRefresh();
	}

	@Override
	public void initViews() {
		super.initViews();
		listview = (XListView) findViewById(R.id.commentList_listview);
		etComment = (EditText) findViewById(R.id.commentList_input);
		btnSend = (Button) findViewById(R.id.commentList_send);
		adapter = new CommentListAdapter(this);
		listview.setAdapter(adapter);
		// The footer's own load-more is off; the scroll listener below calls onLoadMore instead.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnScrollListener(new XListView.OnXScrollListener() {
			@Override
			public void onXScrolling(View view) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			// The checks run in this order, so a logged-out user is told about the login before
			// any complaint about empty text.
			String comment = etComment.getText().toString().trim();
			if (!AppContext.getInstance().isLogin()) {
				showMyToast(R.string.tips_please_login);
			} else if (StringUtils.isEmpty(comment)) {
				showMyToast(R.string.tips_commentisNull);
			} else if (!AppUtils.checkNetWork()) {
				showMyToast(R.string.tips_network_not_connected);
			} else {
				addComment(comment);
			}
		}
	}

	private void addComment(String comment) {
		openProgressDialog(R.string.tips_isSubmiting, false);
		try {
			BaoChunApi.addComments(contentId, comment, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					closeProgressDialog();
					JSONObject json = JSON.parseObject(responseBody == null ? "" : new String(responseBody));
					if (json == null) {
						showMyToast(R.string.tips_comment_failed);
						return;
					}
					int code = json.getIntValue("code");
					// The message is shown whatever the code. Only code 0 clears the input and
					// reloads, so a failed post keeps the typed text.
					showMyToast(code == Constant.ERR_401 ? "登录过期，请重新登录" : json.getString("message"));
					if (code == 0) {
						etComment.setText("");
						onRefresh();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					closeProgressDialog();
					showMyToast(R.string.tips_comment_failed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressDialog();
			showMyToast(R.string.tips_comment_failed);
		}
	}

	private void getData(int pageno, int pagesize) {
		if (!AppUtils.checkNetWork()) {
			showMyToast(R.string.tips_network_not_connected);
			onLoad();
			return;
		}
		try {
			BaoChunApi.getCommentsList(contentId, pageno, pagesize, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {
					String body = data == null ? "" : new String(data);
					LogUtil.e(TAG, "contentId: " + contentId + " data: " + body);
					// Called before parsing, so the refresh header, the footer and the dialog stop
					// on every reply, even one that does not parse.
					onLoad();
					JSONObject json = JSON.parseObject(body);
					if (json == null) {
						showMyToast(R.string.tips_getinfo_failed);
					} else if (json.getIntValue("code") != 0) {
						showMyToast(json.getString("message"));
					} else {
						// The comments arrive as a nested JSON string under "comments" and are
						// parsed a second time into CommentEntity.
						CommentEntity comments = JSON.parseObject(json.getString("comments"), CommentEntity.class);
						if (comments != null && comments.getData() != null && comments.getData().size() > 0) {
							hasNext = comments.getHasNext();
							adapter.appendToList(comments.getData());
						} else {
							// An empty later page also shows the no-comment toast, not only an
							// empty first page.
							hasNext = false;
							showMyToast(R.string.tips_nocomment);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
					onLoad();
					showMyToast(R.string.tips_getinfo_failed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			onLoad();
			showMyToast(R.string.tips_getinfo_failed);
		}
	}

	@Override
	public void onRefresh() {
		// The adapter is emptied before the request, so the list stays blank while the load runs
		// and after a failed one.
		adapter.clear();
		pageNo = 1;
		getData(pageNo, pageSize);
	}

	@Override
	public void onLoadMore() {
		// Example: page 1 came back with hasNext true, so stopping at the last row requests page 2
		// with size 10 and appends it.
		if (hasNext) {
			pageNo++;
			getData(pageNo, pageSize);
		} else {
			showMyToast(R.string.tips_nomore);
		}
	}

	/**
	 * Ends both XListView states, stamps the refresh-time label and closes the dialog; every path
	 * out of getData ends here.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		closeProgressDialog();
	}
}
