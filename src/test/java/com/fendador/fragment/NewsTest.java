/*
 * Exercises MainActivity's news tab and what its rows open. This covers the home list of
 * NewsHomeFragment, a paged NewsListFragment, the article screen's favour and comment counts, the
 * comment list's avatars, and the two list adapters driven on their own. Every test runs against
 * the shared backend, with the test user logged in before and logged out after. tabClick switches
 * channel tabs, and uploadAvatar gives the logged-in user an avatar. List rows are read from
 * position 1, because position 0 holds no entry.
 */
package com.fendador.fragment;

import static com.fendador.TestUi.click;
import static com.fendador.TestUi.idle;
import static com.fendador.TestUi.list;
import static com.fendador.TestUi.main;
import static com.fendador.TestUi.network;
import static com.fendador.TestUi.pull;
import static com.fendador.TestUi.recreateView;
import static com.fendador.TestUi.refreshTwice;
import static com.fendador.TestUi.row;
import static com.fendador.TestUi.scrollToEnd;
import static com.fendador.TestUi.tabs;
import static com.fendador.TestUi.text;
import static com.fendador.TestUi.toast;
import static com.fendador.TestUi.type;
import static com.fendador.TestUi.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fendador.TestBackend;
import com.fendador.activity.ArticleDetailsActivity;
import com.fendador.activity.CommentListActivity;
import com.fendador.activity.MoreCatalogListActivity;
import com.fendador.adapter.BaseListAdapter;
import com.fendador.adapter.CommentListAdapter;
import com.fendador.adapter.NewsHomeAdapter;
import com.fendador.adapter.NewsListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.been.CommentBean;
import com.fendador.been.NewsEntity;
import com.fendador.view.AutoScrollViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/** The news tab in MainActivity, its lists, and what a row opens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Before
	public void login() {
		TestBackend.loginAs("laowang", "123456");
	}

	@After
	public void logout() {
		AppContext.getInstance().logout();
	}

	@Test
	public void channelTabsHomeAndPagedList() throws InterruptedException {
		FragmentActivity a = main();
		// tabs reads "[]" until the channels are in, so a length above 1 means at least one tab
		// has been drawn.
		TestBackend.waitFor(() -> tabs(a.findViewById(R.id.news_tabPageIndicator)).length() > 1);
		assertEquals("[首页, 钢材, 行业]", tabs(a.findViewById(R.id.news_tabPageIndicator)));
		// Row 1 holds the advert pager with its two pages, row 2 a section header and row 3 the
		// first article with its thumbnail.
		ListView home = list(a, NewsHomeFragment.class, R.id.pager_newsListView, 8);
		AutoScrollViewPager ad = (AutoScrollViewPager) row(home, 1).findViewById(R.id.list_item_autoScrollViewPager);
		assertEquals(2, ad.getAdapter().getCount());
		assertTrue(row(home, 1).findViewById(R.id.list_item_circlepageIndicator) instanceof CirclePageIndicator);
		assertEquals("国内要闻", text(row(home, 2), R.id.list_section_type));
		assertEquals("螺纹钢价格连续三日上涨", text(row(home, 3), R.id.list_item_title_text));
		ImageView thumb = (ImageView) row(home, 3).findViewById(R.id.list_item_image);
		// A row shows a 48-pixel-high drawable while it has no picture, so any other height means
		// the downloaded thumbnail has replaced it.
		TestBackend.waitFor(() -> thumb.getDrawable().getIntrinsicHeight() != 48);
		assertEquals(71, thumb.getDrawable().getIntrinsicHeight()); // the server's 120x80 picture, scaled
		scrollToEnd(home); // one page only
		assertEquals("没有更多了", toast());
		refreshTwice(visible(a, NewsHomeFragment.class));
		list(a, NewsHomeFragment.class, R.id.pager_newsListView, 8);
		// the second tab: a NewsListFragment of catalog 2 (12 articles), paged by scrolling to the end
		tabClick(a.findViewById(R.id.news_tabPageIndicator), 1);
		// The second tab's catalog has twelve articles paged by ten. The first page gives eleven
		// rows, and one scroll to the end brings thirteen, with the twelfth article at row 12.
		ListView l = list(a, NewsListFragment.class, R.id.pager_newsListView, 11);
		scrollToEnd(l);
		TestBackend.waitFor(() -> l.getCount() == 13);
		assertEquals("钢厂利润修复仍需时间", text(row(l, 12), R.id.list_item_title_text));
		scrollToEnd(l);
		assertEquals("没有更多了", toast());
		// A pull reloads page 1 alone, cutting the list back to eleven rows with the first article
		// on top again.
		pull(l);
		TestBackend.waitFor(() -> l.getCount() == 11);
		assertEquals(11, l.getCount());
		assertEquals("螺纹钢价格连续三日上涨", text(row(l, 1), R.id.list_item_title_text));
		refreshTwice(visible(a, NewsListFragment.class));
		list(a, NewsListFragment.class, R.id.pager_newsListView, 11);
	}

	@Test
	public void rowsOpenSubCatalogAndArticleWhereUserFavoursAndReadsComments() throws Exception {
		FragmentActivity a = main();
		ListView home = list(a, NewsHomeFragment.class, R.id.pager_newsListView, 8);
		// A section header row opens the sub-catalog screen with that section's id and name, while
		// an article row opens the article screen.
		Intent next = click(a, home, 2);
		assertEquals(MoreCatalogListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("catalogId"));
		assertEquals("国内要闻", next.getStringExtra("catalogName"));
		next = click(a, home, 3);
		assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("catalogId"));
		// The article screen is built from the very intent the tap started, so it sees the same
		// extras. Its controller is kept so it can be stopped and restarted later.
		ActivityController<ArticleDetailsActivity> dc = Robolectric.buildActivity(ArticleDetailsActivity.class, next).setup();
		Activity d = dc.get();
		TestBackend.waitFor(() -> text(d, R.id.article_favour).startsWith("赞("));
		// after is derived from before by taking its digits and adding one, so a label holding 7
		// must become 赞(8). The second tap must bring back exactly before.
		String before = text(d, R.id.article_favour), after = "赞(" + (Integer.parseInt(before.replaceAll("\\D", "")) + 1) + ")";
		d.findViewById(R.id.article_favour).performClick();
		TestBackend.waitFor(() -> text(d, R.id.article_favour).equals(after));
		assertEquals("点赞成功", toast());
		d.findViewById(R.id.article_favour).performClick(); // a second tap takes it back
		TestBackend.waitFor(() -> text(d, R.id.article_favour).equals(before));
		assertEquals("已取消点赞", toast());
		// comment rows show the writer's avatar, fetched by user id
		uploadAvatar(null);
		// The comment count is read before five more comments are posted, so the label can later
		// be checked against it plus five.
		int comment = Integer.parseInt(text(d, R.id.article_comment).replaceAll("\\D", ""));
		d.findViewById(R.id.article_comment).performClick();
		// The comment screen is built from the intent started by the count's tap. The article is
		// then paused and stopped, so restarting it later makes it fetch its count again.
		Activity c = Robolectric.buildActivity(CommentListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		dc.pause().stop();
		ListView comments = (ListView) c.findViewById(R.id.commentList_listview);
		TestBackend.waitFor(() -> comments.getCount() > 1);
		// The oldest comment was written by the user whose 30x20 avatar was just uploaded, so its
		// avatar must reach a width of 30.
		View r = row(comments, comments.getCount() - 1); // the oldest: the seed's
		assertEquals("老王", text(r, R.id.commentItem_id));
		assertEquals("分析到位，继续关注。", text(r, R.id.commentItem_content));
		ImageView avatar = (ImageView) r.findViewById(R.id.commentItem_imgview);
		TestBackend.waitFor(() -> avatar.getDrawable().getIntrinsicWidth() == 30);
		assertEquals(30, avatar.getDrawable().getIntrinsicWidth());
		// each comment reloads the list: every row of his saves his avatar to one file again while the others show it
		for (int i = 1; i <= 5; i++) {
			// Each send adds one row, so the wait is for one row more than now. It also waits for
			// every on-screen avatar to be 30 wide, with at least two of them, as the pattern
			// requires.
			int count = comments.getCount() + 1;
			type(c, R.id.commentList_input, "涨势能否延续？" + i);
			c.findViewById(R.id.commentList_send).performClick();
			TestBackend.waitFor(() -> comments.getCount() == count && avatarWidths(comments).matches("\\[30(, 30)+]"));
			assertTrue(avatarWidths(comments), avatarWidths(comments).matches("\\[30(, 30)+]"));
		}
		// back on the article, the count includes the new comments
		dc.restart();
		// Restarting the stopped article must show the count five higher than when it was read.
		TestBackend.waitFor(() -> text(d, R.id.article_comment).equals("评论(" + (comment + 5) + ")"));
		assertEquals("评论(" + (comment + 5) + ")", text(d, R.id.article_comment));
	}

	/** The widths of the avatars in the comment rows on screen. */
	private static String avatarWidths(ListView l) {
		// Only children laid out on screen are read, and any child without the avatar view is
		// skipped.
		List<Integer> widths = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++) {
			ImageView v = l.getChildAt(i).findViewById(R.id.commentItem_imgview);
			if (v != null)
				widths.add(v.getDrawable().getIntrinsicWidth());
		}
		return widths.toString();
	}

	@Test
	public void recreatedViewListsChannelsAgain() {
		FragmentActivity a = main();
		list(a, NewsHomeFragment.class, R.id.pager_newsListView, 8);
		recreateView(a, NewsFragment.class.getName());
		TestBackend.until(() -> list(a, NewsHomeFragment.class, R.id.pager_newsListView, 8).isShown());
	}

	@Test
	public void failedLoadsShowErrorAndTapRetries() {
		network(false);
		FragmentActivity a = main();
		View error = a.findViewById(R.id.emptyLayout);
		assertEquals("加载失败，点击重试", text(error, R.id.empty_text));
		assertEquals("网络未连接", toast());
		network(true);
		error.performClick();
		list(a, NewsHomeFragment.class, R.id.pager_newsListView, 8);
		// a list page whose load fails retries on a tap as well
		network(false);
		tabClick(a.findViewById(R.id.news_tabPageIndicator), 2);
		idle();
		View listError = visible(a, NewsListFragment.class).getView().findViewById(R.id.emptyLayout);
		assertEquals("加载失败，点击重试", text(listError, R.id.empty_text));
		network(true);
		listError.performClick();
		list(a, NewsListFragment.class, R.id.pager_newsListView, 5);
		assertEquals(View.GONE, listError.getVisibility());
	}

	@Test
	public void homeRowsDropARecycledRowsPictureAndShowNoEntryOfUnknownType() {
		FragmentActivity a = main();
		ListView home = list(a, NewsHomeFragment.class, R.id.pager_newsListView, 8);
		View r = row(home, 3);
		ImageView thumb = (ImageView) r.findViewById(R.id.list_item_image);
		TestBackend.waitFor(() -> thumb.getDrawable().getIntrinsicHeight() == 71);
		// Asks for the row's type first, as a ListView does before handing a recycled row to
		// getView.
		home.getAdapter().getItemViewType(7);
		home.getAdapter().getView(7, r, home); // the row recycled for an article without a picture
		assertEquals("东南亚钢材进口需求走强", text(r, R.id.list_item_title_text));
		// The recycled row must drop the 71-high picture it held and show the 48-high no-picture
		// drawable.
		assertEquals(48, thumb.getDrawable().getIntrinsicHeight());
		// Both adapters get an article and an entry of a type they don't handle, and that entry
		// must come back as a bare View.
		for (BaseListAdapter<NewsEntity> ad : Arrays.asList(new NewsHomeAdapter(a), new NewsListAdapter(a))) {
			ad.appendToList(JSON.parseArray("[{type:'article',title:'a'},{type:'video'}]", NewsEntity.class));
			ad.getItemViewType(0);
			ad.getItemViewType(1);
			assertEquals(View.class, ad.getView(1, null, home).getClass());
		}
	}

	@Test
	public void loadMoreAfterRecreatedViewFailedLoadAndTwoStopsAddsTheNextPageOnce() throws Exception {
		FragmentActivity a = main();
		tabClick(a.findViewById(R.id.news_tabPageIndicator), 1);
		ListView l = list(a, NewsListFragment.class, R.id.pager_newsListView, 11);
		NewsListFragment f = visible(a, NewsListFragment.class);
		// Rebuilds the fragment's view while page 1 is already loaded.
		recreateView(f); // paged away and back
		network(false);
		// A load-more with no network must fail with the no-network toast and add no page.
		scrollToEnd(l);
		assertEquals("网络未连接", toast());
		network(true);
		// After reconnecting, the scroll to the end plus an explicit idle scroll state give two
		// stop events. Together they must add page 2 only once, so the count stays at thirteen.
		scrollToEnd(l);
		((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestBackend.waitFor(() -> l.getCount() == 13);
		// Blocks until the backend has answered a direct request for the same catalog, page and
		// size, before the count is checked again.
		TestBackend.call(h -> BaoChunApi.getContentsList("2", 2, 10, h)); // a second answer would be in by now
		assertEquals(13, l.getCount());
		assertEquals("钢厂利润修复仍需时间", text(row(l, 12), R.id.list_item_title_text));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does: bytes of no picture give none
	public void commentRowShowsOnlyItsOwnUsersAvatarAndOnlyAPicture() throws Exception {
		// The adapter is driven without an activity; the ListView only serves as the parent passed
		// to getView.
		ListView parent = new ListView(AppContext.getInstance());
		CommentListAdapter ad = new CommentListAdapter(AppContext.getInstance());
		ad.appendToList(JSON.parseArray("[{userId:'1'},{userId:'2'}]", CommentBean.class));
		// The user's avatar is first a text file, so row 0's first fetch gets bytes that decode to
		// no picture.
		uploadAvatar("no picture");
		ad.getView(0, null, parent);
		TestBackend.call(h -> BaoChunApi.getUserProtrait("2", h)); // the row's answer is in by now
		// A real 30x20 avatar then replaces the text file, and two fresh rows for user 1 start
		// their own fetches.
		uploadAvatar(null);
		View r = ad.getView(0, null, parent), s = ad.getView(0, null, parent);
		ad.getView(1, r, parent); // recycled for user 2, who has no avatar, before laowang's comes
		ImageView shown = s.findViewById(R.id.commentItem_imgview), recycled = r.findViewById(R.id.commentItem_imgview);
		TestBackend.waitFor(() -> shown.getDrawable().getIntrinsicWidth() == 30);
		assertEquals(30, shown.getDrawable().getIntrinsicWidth());
		// Only s, which still shows user 1, must get the 30-wide avatar; r's late answer must not
		// land on user 2's row.
		assertNotEquals(30, recycled.getDrawable().getIntrinsicWidth());
	}

	private static void tabClick(View indicator, int i) {
		// Waits until the tab strip inside the indicator has a child at index i, then clicks it
		// and lets the looper run so that page's fragment attaches.
		TestBackend.waitFor(() -> ((ViewGroup) ((ViewGroup) indicator).getChildAt(0)).getChildCount() > i);
		((ViewGroup) ((ViewGroup) indicator).getChildAt(0)).getChildAt(i).performClick();
		idle();
	}

	/** laowang uploads a 30x20 avatar, or a file of the given text. */
	private static void uploadAvatar(String text) throws Exception {
		// The .png file holds either the given text's bytes, which no decoder reads as a picture,
		// or a blank 30x20 PNG.
		File f = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (text != null)
				out.write(text.getBytes());
			else
				Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The flag is a one-element array so the anonymous handler can set it and the lambda below
		// can read it.
		boolean[] done = new boolean[1];
		BaoChunApi.uploadUserProtrait(f, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int s, Header[] h, byte[] b) {
				done[0] = true;
			}

			@Override
			public void onFailure(int s, Header[] h, byte[] b, Throwable t) {
			}
		});
		TestBackend.waitFor(() -> done[0]);
		assertTrue(done[0]);
	}
}
