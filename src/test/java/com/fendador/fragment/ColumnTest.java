/*
 * Drives MainActivity's column tab under Robolectric against the test backend. Each test opens the
 * tab through columnTab, then waits on ColumnListFragment's list with TestUi.list and acts on it
 * by scrolling, pulling, tapping or cutting the network. The backend is started once and shared by
 * every test in the class, so a test that turns on one of its failure modes turns it off again in
 * a finally block. Each test logs in first and logs out after. List counts hold one row more than
 * the articles, so a count of four means three articles.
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
import static com.fendador.TestUi.visible;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.fendador.TestBackend;
import com.fendador.activity.ArticleDetailsActivity;
import com.fendador.app.AppContext;
import com.fendador.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The column tab in MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ColumnTest {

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

	/**
	 * Taps the column radio button and lets the main looper run so the fragment attaches. It then
	 * returns the view of the ColumnFragment found under its class name as tag.
	 */
	private static View columnTab(FragmentActivity a) {
		a.findViewById(R.id.main_radio_Column).performClick();
		idle();
		return a.getSupportFragmentManager().findFragmentByTag(ColumnFragment.class.getName()).getView();
	}

	@Test
	public void columnTabsListArticlesThatOpen() throws Exception {
		FragmentActivity a = main();
		View tab = columnTab(a);
		TestBackend.waitFor(() -> tab.findViewById(R.id.column_tabPageIndicator).isShown());
		assertEquals("[专家观点, 数据解读]", tabs(tab.findViewById(R.id.column_tabPageIndicator)));
		// Position 0 holds no article, which is why titles are read from position 1 on.
		ListView l = list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4);
		assertEquals("下半年钢市展望", text(row(l, 1), R.id.list_item_title_text));
		// All three articles fit on one page, so reaching the end asks for nothing more and only
		// shows the end-of-list toast.
		scrollToEnd(l);
		assertEquals("没有更多了", toast());
		pull(l);
		assertEquals(1, l.getCount()); // cleared for page 1
		// The pull must load page 1 back to four rows, and so must two refreshes in a row.
		list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4);
		refreshTwice(visible(a, ColumnListFragment.class));
		list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4);
		// A tap on row 1 must start the article screen, with that row's title passed as
		// catalogName.
		Intent next = click(a, l, 1);
		assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1010", next.getStringExtra("catalogId"));
		assertEquals("下半年钢市展望", next.getStringExtra("catalogName"));
	}

	@Test
	public void failedLoadMoreAsksForThatPageAgain() {
		FragmentActivity a = main();
		columnTab(a);
		ListView l = list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4);
		View error = visible(a, ColumnListFragment.class).getView().findViewById(R.id.emptyLayout);
		// With one article per page, the counts read two, three and four as pages 1, 2 and 3
		// arrive, so each page step can be checked.
		visible(a, ColumnListFragment.class).requestCount = 1;
		pull(l);
		list(a, ColumnListFragment.class, R.id.pager_column_ListView, 2);
		// Page 2 fails here with a reply that has no body, which must bring up the error layout.
		// The finally block restores normal replies even if the wait fails, because the backend is
		// shared.
		TestBackend.start().setEmpty(true); // a success with no body
		try {
			scrollToEnd(l);
			TestBackend.until(() -> error.isShown());
		} finally {
			TestBackend.start().setEmpty(false);
		}
		// The next scroll must ask for page 2 again rather than move on, so row 2 holds the second
		// article.
		scrollToEnd(l);
		list(a, ColumnListFragment.class, R.id.pager_column_ListView, 3);
		assertEquals("基建投资对钢材需求的拉动", text(row(l, 2), R.id.list_item_title_text));
		// A scroll with the network off fails page 3. Once the network is back, one more scroll
		// must still fetch page 3, giving four rows.
		network(false);
		scrollToEnd(l);
		network(true);
		scrollToEnd(l);
		list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4);
		assertEquals("钢厂利润修复仍需时间", text(row(l, 3), R.id.list_item_title_text));
	}

	@Test
	public void recreatedViewListsArticlesAgain() {
		FragmentActivity a = main();
		columnTab(a);
		list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4);
		// Rebuilding the ColumnFragment's view must load the lists again and show all four rows.
		recreateView(a, ColumnFragment.class.getName());
		TestBackend.until(() -> list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4).isShown());
	}

	@Test
	public void failedChannelLoadShowsErrorAndTapRetries() {
		FragmentActivity a = main();
		// Cutting the network before the tab opens makes the channel load fail, so the error
		// layout shows its retry text. Tapping it after the network returns must load the list and
		// hide the layout.
		network(false);
		View error = columnTab(a).findViewById(R.id.emptyLayout);
		assertEquals("加载失败，点击重试", text(error, R.id.empty_text));
		network(true);
		error.performClick();
		list(a, ColumnListFragment.class, R.id.pager_column_ListView, 4);
		assertEquals(View.GONE, error.getVisibility());
	}
}
