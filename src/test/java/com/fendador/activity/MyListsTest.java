/*
 * Exercises the logged-in user's own lists (collections, comments, pushes and subscriptions)
 * against the test server, and calls the API methods that no screen uses yet. Tests fill the
 * server through BaoChunApi calls, then build the screen, wait on row counts, and scroll or pull
 * to page and refresh. login() and logout() wrap every test so each one starts with a valid token.
 * Failure cases switch the network, the server's setDown and setEmpty, or the stored token, and
 * always reset them afterwards. rowText() and lists() read rows through the adapter, so rows that
 * aren't on screen can still be checked.
 */
package com.fendador.activity;

import static com.fendador.TestBackend.call;
import static com.fendador.TestBackend.until;
import static com.fendador.TestUi.idle;
import static com.fendador.TestUi.network;
import static com.fendador.TestUi.pull;
import static com.fendador.TestUi.rows;
import static com.fendador.TestUi.scrollToEnd;
import static com.fendador.TestUi.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendador.TestBackend;
import com.fendador.api.AsyncHttpHelper;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.push.BaiduPushChannel;
import com.fendador.push.BaiduPushReceiver;
import com.fendador.utils.CyptoUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My collections, comments, pushes and subscriptions, and the API calls no screen makes yet. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
	/**
	 * The order matches the list ids in failedRefreshesStopTheSpinner, which indexes both by the
	 * same i.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MyCollectActivity.class,
			MyCommentActivity.class, MyPushActivity.class, MySubscribeActivity.class);

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Before
	public void login() {
		// Runs before every test and is also called by failedRefreshesStopTheSpinner to restore a
		// valid token after the stale-token case.
		TestBackend.loginAs("laowang", "123456");
	}

	@After
	public void logout() {
		AppContext.getInstance().logout();
	}

	@Test
	public void collectionsPageAndOpenTheArticle() throws Exception {
		// Adds twelve collections, 1012 first and 1001 last. The newest comes first in the list,
		// so article 1012 ends up on row 11, the last row of page 2.
		for (int id = 1012; id >= 1001; id--) {
			String cid = String.valueOf(id);
			call(h -> BaoChunApi.addCollect(cid, h));
		}
		Activity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView list = a.findViewById(R.id.collect_list);
		// The first page holds 10 of the 12 rows. The next scroll brings the other 2, and a scroll
		// after that only shows the "no more" toast.
		until(() -> rows(list) == 10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("螺纹钢价格连续三日上涨", rowText(list, 0, R.id.list_item_title_text));
		scrollToEnd(list);
		until(() -> rows(list) == 12);
		assertEquals("钢厂利润修复仍需时间", rowText(list, 11, R.id.list_item_title_text));
		scrollToEnd(list);
		assertEquals(a.getString(R.string.tips_nomore), toast());
		assertArticleOpens(a, list, 11, "1012", "钢厂利润修复仍需时间");
	}

	@Test
	public void commentsPageAndOpenTheArticle() throws Exception {
		// The ten comments are added in order, so the last one ("第9条") is the newest and must be
		// on row 0.
		for (int i = 0; i < 10; i++) {
			String c = "第" + i + "条";
			call(h -> BaoChunApi.addComments("1009", c, h));
		}
		Activity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		ListView list = a.findViewById(R.id.comment_list);
		until(() -> rows(list) == 10);
		assertEquals("第9条", rowText(list, 0, R.id.my_comment_content));
		assertEquals("废钢价格企稳", rowText(list, 0, R.id.my_comment_title));
		scrollToEnd(list);
		// The next page holds more rows, including one comment this test didn't add, which lists()
		// looks for anywhere in the list.
		until(() -> rows(list) > 10);
		assertTrue(lists(list, R.id.my_comment_content, "分析到位，继续关注。"));
		assertArticleOpens(a, list, 0, "1009", "废钢价格企稳");
	}

	@Test
	public void pushesAndSubscriptionsListTheUsersItems() {
		Activity a = Robolectric.buildActivity(MyPushActivity.class).setup().get();
		ListView list = a.findViewById(R.id.push_ListView);
		until(() -> rows(list) == 2);
		assertEquals("价格提醒", rowText(list, 0, R.id.my_comment_title));
		assertEquals("螺纹钢期货今日上涨0.6%,请留意。", rowText(list, 0, R.id.my_comment_content));
		scrollToEnd(list);
		// Two pushes fit on one page, so the first scroll to the end already shows "no more".
		assertEquals(a.getString(R.string.tips_nomore), toast());

		Activity s = Robolectric.buildActivity(MySubscribeActivity.class).setup().get();
		ListView items = s.findViewById(R.id.subscribe_listview);
		until(() -> rows(items) == 2);
		assertTrue(lists(items, R.id.my_subscribe_name, "热轧板卷"));
		// Clears the push screen's toast so the check below is sure it came from the subscription
		// list.
		ShadowToast.reset();
		scrollToEnd(items);
		assertEquals(a.getString(R.string.tips_nomore), toast());
	}

	@Test
	public void staleTokenShowsLoginExpired() {
		// The stored token is replaced with an encoded value the server doesn't accept, so every
		// screen's first load must end in the login-expired toast with the dialog closed.
		AppContext.getInstance().setProperty(AsyncHttpHelper.PRIVATE_TOKEN, CyptoUtils.encode(AsyncHttpHelper.BC_PRIVATE_TOKEN, "stale"));
		for (Class<? extends Activity> c : java.util.Arrays.asList(MyCollectActivity.class, MyCommentActivity.class,
				MyPushActivity.class, MySubscribeActivity.class)) {
			ShadowToast.reset();
			Robolectric.buildActivity(c).setup();
			until(() -> "登录过期，请重新登录".equals(toast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** A refresh that fails (no network, server down, error code) stops the list's spinner on every screen. */
	@Test
	public void failedRefreshesStopTheSpinner() {
		int[] ids = {R.id.collect_list, R.id.comment_list, R.id.push_ListView, R.id.subscribe_listview};
		for (int i = 0; i < ids.length; i++) {
			// Each pass builds screen i and waits for its first load to finish before any failure
			// is set up.
			ListView list = Robolectric.buildActivity(SCREENS.get(i)).setup().get().findViewById(ids[i]);
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
			network(false);
			failedPull(list);
			network(true);
			TestBackend.start().setDown(true);
			try {
				failedPull(list);
			} finally {
				TestBackend.start().setDown(false);
			}
			// Unlike staleTokenShowsLoginExpired, the raw, unencoded value is stored here. login()
			// then restores a valid token for the next screen.
			AppContext.getInstance().setProperty(AsyncHttpHelper.PRIVATE_TOKEN, "stale");
			failedPull(list);
			login();
		}
	}

	/** A success answer without a body closes the loading dialog, with no crash. */
	@Test
	public void emptyAnswersCloseTheDialog() {
		// Every screen's first load gets an empty success answer. The switch is reset in finally
		// so later tests get normal answers.
		TestBackend.start().setEmpty(true);
		try {
			for (Class<? extends Activity> c : SCREENS) {
				Robolectric.buildActivity(c).setup();
				TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			TestBackend.start().setEmpty(false);
		}
	}

	/** A refresh while the next page loads shows page 1 alone; a failed page is asked for again, and only once. */
	@Test
	public void subscriptionPagesAfterOverlapAndFailure() throws Exception {
		MySubscribeActivity s = Robolectric.buildActivity(MySubscribeActivity.class).setup().get();
		ListView items = s.findViewById(R.id.subscribe_listview);
		until(() -> rows(items) == 2);
		// A page size of 1 makes the two subscriptions take two pages, so overlap and retry can be
		// seen one row at a time.
		ReflectionHelpers.setField(s, "pageSize", 1);
		s.onRefresh();
		until(() -> rows(items) == 1);
		scrollToEnd(items);
		// This refresh starts while page 2 is still loading. The sleep gives the late page-2
		// answer time to arrive, and the list must still hold page 1 alone, so exactly 1 row.
		s.onRefresh();
		Thread.sleep(500);
		until(() -> rows(items) > 0);
		assertEquals(1, rows(items));
		TestBackend.start().setDown(true);
		try {
			scrollToEnd(items);
			until(() -> "获取信息失败".equals(toast()));
		} finally {
			TestBackend.start().setDown(false);
		}
		// This scroll asks again for the page that failed. The idle event after it comes while
		// that page is still loading, and it must not send a second request, so the count ends at
		// 2 and not 3.
		scrollToEnd(items);
		// coming to rest at the end again while page 2 loads asks for nothing more
		((AbsListView.OnScrollListener) items).onScrollStateChanged(items, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(() -> rows(items) == 2);
	}

	@Test
	public void callsNoScreenMakesYetAnswer() throws Exception {
		// syncDeviceInfo sends the device with the channel set here. The server's device map is
		// keyed by channel id, and the value stored for this device must be "4".
		BaiduPushReceiver.setPushChannel(new BaiduPushChannel("channel-7"));
		BaoChunApi.syncDeviceInfo(null, null);
		until(() -> TestBackend.start().getDevices().containsKey("channel-7"));
		assertEquals("4", TestBackend.start().getDevices().get("channel-7"));
		// Resets the channel so it doesn't carry over to later tests.
		BaiduPushReceiver.setPushChannel(null);
		assertEquals("专家观点", call(h -> BaoChunApi.getColumnChannel(-1, h)).getJSONArray("contents").getJSONObject(0).getString("name"));
		File f = new File(AppContext.getInstance().getCacheDir(), "note.txt");
		Files.write(f.toPath(), "钢材".getBytes("UTF-8"));
		// The upload is checked by downloading the returned URL and comparing the bytes with the
		// file.
		String url = call(h -> BaoChunApi.upLoadFile(f, h)).getString("url");
		assertArrayEquals(Files.readAllBytes(f.toPath()), new URL(url).openStream().readAllBytes());
		assertEquals("价格提醒", call(h -> BaoChunApi.getMyPushDetail(1, 1, 10, h)).getJSONObject("data").getString("title"));
		assertEquals(2024061901, call(BaoChunApi::getUpdateInfo).getIntValue("versionCode"));
		assertEquals("zh", call(BaoChunApi::getLanguageList).getJSONArray("languages").getJSONObject(0).getString("code"));
	}

	/** Taps a row (past the app-wide double-tap guard: 1.5 s of wall clock) and checks the article screen it opens. */
	private static void assertArticleOpens(Activity a, ListView list, int row, String id, String title) throws Exception {
		// Waits past the app's 1.5 s double-tap guard, so the tap isn't ignored after a recent
		// one.
		Thread.sleep(1600);
		// Row indexes leave out header views, so p adds them. For example, row 11 with one header
		// is position 12, and if the first visible position is 3, that is child 9.
		int p = row + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("catalogId"));
		assertEquals(title, next.getStringExtra("catalogName"));
	}

	/** Pulls to refresh, waits for the failure's toast and checks the spinner has stopped. */
	private static void failedPull(ListView list) {
		ShadowToast.reset();
		pull(list);
		until(() -> toast() != null);
		// On any failed refresh the header spinner must be GONE. Checking it only after the toast
		// makes sure the failure has been handled.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_progress).getVisibility());
	}

	private static String rowText(ListView list, int row, int id) {
		int p = row + list.getHeaderViewsCount();
		// Builds a new row view from the adapter instead of reading the on-screen child, so rows
		// scrolled out of view can still be read.
		return ((TextView) list.getAdapter().getView(p, null, list).findViewById(id)).getText().toString();
	}

	private static boolean lists(ListView list, int id, String text) {
		// Checks every data row, from 0 up to rows(list), against the text in the given view.
		for (int i = 0; i < rows(list); i++)
			if (text.equals(rowText(list, i, id)))
				return true;
		return false;
	}
}
