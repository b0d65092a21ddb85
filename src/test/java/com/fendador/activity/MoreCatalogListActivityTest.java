/*
 * Checks the sub-catalog list screen, which gets its catalog id and name from intent extras and
 * pages through that catalog's entries. The tests cover paging on scroll, refresh on pull, opening
 * an article, and the failure cases. open() builds a fresh screen for each case, and the server's
 * setDown switch is always reset in finally so other tests aren't affected.
 */
package com.fendador.activity;

import static com.fendador.TestUi.click;
import static com.fendador.TestUi.network;
import static com.fendador.TestUi.pull;
import static com.fendador.TestUi.row;
import static com.fendador.TestUi.scrollToEnd;
import static com.fendador.TestUi.text;
import static com.fendador.TestUi.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fendador.TestBackend;
import com.fendador.app.AppContext;
import com.fendador.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A sub-catalog's own paged list against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MoreCatalogListActivityTest {

	@BeforeClass
	public static void server() {
		// Starts the test server once for the class, before any list loads.
		TestBackend.start();
	}

	private static Activity open(String catalogId, String name) {
		// Both extras are read by the screen. A null name is sent on purpose in one case to reach
		// the default title.
		Intent i = new Intent(AppContext.getInstance(), MoreCatalogListActivity.class);
		i.putExtra("catalogId", catalogId);
		i.putExtra("catalogName", name);
		return Robolectric.buildActivity(MoreCatalogListActivity.class, i).setup().get();
	}

	@Test
	public void pagesThroughCatalogAndOpensArticle() throws Exception {
		Activity a = open("2", "钢材");
		// The name extra becomes the title bar's text.
		assertEquals("钢材", text(a, R.id.titleBar_leftStr));
		ListView l = (ListView) a.findViewById(R.id.pager_more_ListView);
		// The first page fills the list. getCount() is the adapter count, so 11 here and 13 after
		// the next page are whole-list numbers, not page sizes.
		TestBackend.waitFor(() -> l.getCount() == 11);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(l);
		TestBackend.waitFor(() -> l.getCount() == 13);
		assertEquals("钢厂利润修复仍需时间", text(row(l, 12), R.id.list_item_title_text));
		// A scroll after the last page sends no request and shows the "no more" toast.
		scrollToEnd(l);
		assertEquals("没有更多了", toast());
		pull(l);
		// Pull to refresh replaces the list with page 1, so the count goes back to 11 instead of
		// growing.
		TestBackend.waitFor(() -> l.getCount() == 11);
		assertEquals(11, l.getCount());
		// The clicked row opens the article screen with that entry's id and title as extras.
		Intent next = click(a, l, 3);
		assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("catalogId"));
		assertEquals("华东地区钢材库存回落", next.getStringExtra("catalogName"));
	}

	/** A next page that failed to load is asked for again at the next scroll to the end. */
	@Test
	public void failedPageLoadsOnNextScroll() {
		Activity a = open("2", "钢材");
		ListView l = (ListView) a.findViewById(R.id.pager_more_ListView);
		TestBackend.waitFor(() -> l.getCount() == 11);
		// With the server down, the next-page request fails. The test then waits for the failure
		// toast before turning the server back on.
		TestBackend.start().setDown(true);
		try {
			scrollToEnd(l);
			TestBackend.until(() -> "获取信息失败".equals(toast()));
		} finally {
			TestBackend.start().setDown(false);
		}
		// The same scroll, with the server back, must ask for the page again and add the two rows.
		scrollToEnd(l);
		TestBackend.until(() -> l.getCount() == 13);
	}

	/** The loading dialog can't be cancelled: every failed load must close it. */
	@Test
	public void failedLoadsCloseTheDialog() {
		// Catalog "99" is unknown to the server, so the load fails with an error toast and the
		// dialog must be closed.
		open("99", "");
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("栏目不存在", toast());
		network(false);
		// With the network off, a null name falls back to the default title. The load fails before
		// any request, so the dialog is closed at once, without waiting.
		Activity a = open("2", null);
		assertEquals("更多", text(a, R.id.titleBar_leftStr));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络未连接", toast());
		network(true);
		TestBackend.start().setDown(true);
		try {
			open("2", "钢材");
			TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TestBackend.start().setDown(false);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("获取信息失败", toast());
	}
}
