/*
 * Loads one article by the id passed in the intent and fills the header, body and counters from
 * the reply. It loads again whenever the screen comes back from another one. A tap on the comment
 * counter opens the comment list with the same id and title. Taps on like or collect go through
 * doAction, which picks the add or delete call from local flags and changes the labels only when
 * the server answers with code 0.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 文章详情：按"catalogId"（内容id）加载文章，登录后可点赞、收藏，并可进入评论列表
 */
public class ArticleDetailsActivity extends BaseActivity {
	/**
	 * Article id from the "catalogId" extra; it is null when the intent carried no extras, and it
	 * is passed on unchanged to every request.
	 */
	private String contentId;
	/**
	 * Shown before the reply arrives and replaced by the server title when that title is
	 * non-empty; it is also passed to the comment list.
	 */
	private String title;

	private TextView tvTitle;
	private TextView tvInfo;
	private TextView tvContent;
	private TextView tvComment;
	private TextView tvFavour;
	private TextView tvCollect;

	/**
	 * Local like count, set from each detail reply and then moved by one on each successful
	 * toggle. Example: the reply says 5, a successful like shows 6, and a later successful unlike
	 * shows 5 again.
	 */
	private int favourCount;
	/**
	 * Both flags start false and the detail reply never sets them, so the first tap on either
	 * button always sends an add request.
	 */
	private boolean isFavour;
	private boolean isCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_details);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contentId = bundle.getString("catalogId");
			title = bundle.getString("catalogName");
		}
		initViews();
		TitleBar titleBar = (TitleBar) findViewById(R.id.article_titleBar);
		titleBar.showCenterTitle(R.string.article_title);
		titleBar.showBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvTitle.setText(title);
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从评论等界面返回时重新加载，评论数与赞数保持最新
		initData();
	}

	@Override
	public void initViews() {
		super.initViews();
		tvTitle = (TextView) findViewById(R.id.article_title);
		tvInfo = (TextView) findViewById(R.id.article_info);
		tvContent = (TextView) findViewById(R.id.article_content);
		tvComment = (TextView) findViewById(R.id.article_comment);
		tvFavour = (TextView) findViewById(R.id.article_favour);
		tvCollect = (TextView) findViewById(R.id.article_collect);
		tvComment.setOnClickListener(this);
		tvFavour.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// Without a network no dialog is opened and the screen keeps whatever it last showed.
		if (!AppUtils.checkNetWork()) {
			showMyToast(R.string.tips_network_not_connected);
			return;
		}
		openProgressDialog(R.string.tips_isLoding, false);
		try {
			BaoChunApi.getArticleDetailPage(contentId, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					closeProgressDialog();
					// The reply is checked in this order: no JSON object, then a non-zero code
					// (its message is shown), then no "data" object, and only then success.
					String body = responseBody == null ? "" : new String(responseBody);
					LogUtil.e(TAG, "contentId: " + contentId + " data: " + body);
					JSONObject json = JSON.parseObject(body);
					if (json == null) {
						showMyToast(R.string.tips_load_failed);
					} else if (json.getIntValue("code") != 0) {
						showMyToast(json.getString("message"));
					} else if (json.getJSONObject("data") == null) {
						showMyToast(R.string.tips_not_getcontent);
					} else {
						setViewData(json.getJSONObject("data"));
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

	private void setViewData(JSONObject data) {
		if (!StringUtils.isEmpty(data.getString("title"))) {
			title = data.getString("title");
			tvTitle.setText(title);
		}
		String source = data.getString("source");
		// Shows the publish date, followed by two spaces and the source only when a source is
		// present.
		tvInfo.setText(data.getString("publishDate") + (StringUtils.isEmpty(source) ? "" : "  " + source));
		String content = data.getString("content");
		// The content is HTML and is rendered as styled text; missing content leaves the body
		// empty rather than printing "null".
		tvContent.setText(content == null ? "" : Html.fromHtml(content));
		favourCount = data.getIntValue("favourCount");
		tvFavour.setText(getString(R.string.article_favour, favourCount));
		tvComment.setText(getString(R.string.article_comment, data.getIntValue("commentCount")));
	}

	@Override
	public void onClick(View v) {
		// The comment list is open to everyone, while like and collect need a login, which is
		// checked before the two buttons are told apart.
		if (v == tvComment) {
			Bundle bundle = new Bundle();
			bundle.putString("catalogId", contentId);
			bundle.putString("catalogName", title);
			AppUtils.startToCommentListAct(this, bundle);
		} else if (!AppContext.getInstance().isLogin()) {
			showMyToast(R.string.tips_please_login);
		} else if (v == tvFavour) {
			doAction(true);
		} else if (v == tvCollect) {
			doAction(false);
		}
	}

	/**
	 * 点赞或收藏；已赞（已收藏）时取消
	 */
	private void doAction(final boolean favour) {
		if (!AppUtils.checkNetWork()) {
			showMyToast(R.string.tips_network_not_connected);
			return;
		}
		// The request undoes the current state: an article not liked yet sends an add, and one
		// already liked sends a delete. Collect works the same way.
		final boolean add = favour ? !isFavour : !isCollect;
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject json = JSON.parseObject(responseBody == null ? "" : new String(responseBody));
				if (json == null) {
					showMyToast(R.string.tips_action_failed);
					return;
				}
				// Only code 0 changes the flags and labels; any other code leaves the screen as it
				// was, though a message is still shown below.
				int code = json.getIntValue("code");
				if (code == 0) {
					if (favour) {
						isFavour = add;
						favourCount += add ? 1 : -1;
						tvFavour.setText(getString(R.string.article_favour, favourCount));
					} else {
						isCollect = add;
						tvCollect.setText(add ? R.string.article_collected : R.string.article_collect);
					}
				}
				// The login-expired code gets a fixed message; every other reply, success
				// included, shows the server's own message.
				showMyToast(code == Constant.ERR_401 ? "登录过期，请重新登录" : json.getString("message"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMyToast(R.string.tips_action_failed);
			}
		};
		try {
			if (favour) {
				if (add) {
					BaoChunApi.addFavour(contentId, handler);
				} else {
					BaoChunApi.deleteFavour(contentId, handler);
				}
			} else if (add) {
				BaoChunApi.addCollect(contentId, handler);
			} else {
				BaoChunApi.deleteCollect(contentId, handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showMyToast(R.string.tips_action_failed);
		}
	}
}
