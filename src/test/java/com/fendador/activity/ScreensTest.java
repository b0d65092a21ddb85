/*
 * Drives the app's screens under Robolectric against the test backend, which is started once for
 * the class, and checks where each screen leads, the login it stores and the data the server
 * returns. Tests that need a user call login(), which fills in the real login form and waits until
 * that activity finishes. logout() runs after every test, so no test depends on the order they run
 * in. open() builds an activity from an intent whose extras come as name/value pairs, and each
 * asynchronous result is awaited with TestBackend.waitFor before it is asserted.
 */
package com.fendador.activity;

import static com.fendador.TestBackend.call;
import static com.fendador.TestUi.idle;
import static com.fendador.TestUi.submitLogin;
import static com.fendador.TestUi.text;
import static com.fendador.TestUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.ListView;

import com.fendador.TestBackend;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.been.CommentBean;
import com.fendador.view.TitleBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, login, article, comment and futures screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/** The login is kept in a static config across test classes: leave none behind. */
	@After
	public void logout() {
		AppContext.getInstance().logout();
	}

	@Test
	public void startGoesToMain() {
		Activity a = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		idle(2000);
		assertTrue(a.isFinishing());
		// getNextStartedActivity returns the intent the start screen passed to startActivity, so
		// the target is checked without MainActivity having to run.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the first start pins a desktop shortcut back to the start screen
		ShortcutInfo shortcut = a.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
		assertEquals(AppStartActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
	}

	@Test
	public void titleBarInALinearLayoutTakesANewSize() {
		TitleBar bar = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_titleBar);
		// The bar is taken from MainActivity's own layout, so setTitleBarSize is checked against
		// the layout params that layout really gives it.
		bar.setTitleBarSize(320, 60);
		assertEquals(320, bar.getLayoutParams().width);
		assertEquals(60, bar.getLayoutParams().height);
	}

	@Test
	public void loginStoresTokenThatTkCallsSend() throws Exception {
		Activity a = login();
		// RESULT_OK is what the login screen hands back to its caller, and isLogin shows the login
		// was kept in AppContext.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(AppContext.getInstance().isLogin());
		// The collects list is a call that needs the stored login, so code 0 from the server shows
		// that BaoChunApi calls carry it.
		assertEquals(0, call(h -> BaoChunApi.getMyCollectsList(1, 10, h)).getIntValue("code"));
	}

	@Test
	public void articleOpensCollectsAndLeadsToComments() throws Exception {
		login();
		Activity a = open(ArticleDetailsActivity.class, "catalogId", "1003", "catalogName", "华东地区钢材库存回落");
		// The article body arrives asynchronously, so the test waits for any text before it
		// compares the exact content.
		TestBackend.waitFor(() -> text(a, R.id.article_content).length() > 0);
		assertEquals("华东主要城市钢材社会库存连续两周回落。", text(a, R.id.article_content).trim());
		a.findViewById(R.id.article_collect).performClick();
		// The button label changes only after the collect succeeds, and the server's own list is
		// then searched for contentId 1003 to show it was recorded there.
		TestBackend.waitFor(() -> text(a, R.id.article_collect).equals("已收藏"));
		assertTrue(call(h -> BaoChunApi.getMyCollectsList(1, 10, h)).toString().contains("\"contentId\":\"1003\""));
		a.findViewById(R.id.article_comment).performClick();
		// Clicking comment starts CommentListActivity with the same catalogId, so the comment
		// screen opens on this article.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1003", next.getStringExtra("catalogId"));
	}

	@Test
	public void addedCommentAppears() {
		login();
		Activity a = open(CommentListActivity.class, "catalogId", "1004");
		// Waits until the latest dialog is no longer showing before typing, so the new comment is
		// sent after the screen's own first load.
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(a, R.id.commentList_input, "检修季值得关注");
		a.findViewById(R.id.commentList_send).performClick();
		ListView list = (ListView) a.findViewById(R.id.commentList_listview);
		TestBackend.waitFor(() -> lists(list, "检修季值得关注"));
		assertTrue(lists(list, "检修季值得关注"));
	}

	/**
	 * Walks the adapter by position, skips items that aren't CommentBean and compares the comment
	 * text exactly, so an empty list or a partial match gives false.
	 */
	private static boolean lists(ListView list, String comment) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof CommentBean
					&& comment.equals(((CommentBean) list.getItemAtPosition(i)).getComment()))
				return true;
		return false;
	}

	@Test
	public void futureDetailShowsServerValues() {
		// No login here, because logout() runs after every test: the futures detail loads without
		// one.
		Activity a = open(FutureDetailActivity.class, "code", "rb2410", "name", "上期所");
		TestBackend.waitFor(() -> text(a, R.id.future_detail_price).length() > 0);
		// The name line is the server's name, two spaces and the code, as in 螺纹钢2410  rb2410.
		assertEquals("螺纹钢2410  rb2410", text(a, R.id.future_detail_name));
		assertEquals("3521", text(a, R.id.future_detail_price));
		assertEquals("开盘：3500", text(a, R.id.future_detail_open));
	}

	/** Logs in through the login form. */
	private static Activity login() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitLogin(a, "laowang", "123456");
		// The login screen finishes itself once the login is accepted, so waiting on isFinishing
		// waits for the server's answer.
		TestBackend.waitFor(a::isFinishing);
		return a;
	}

	private static Activity open(Class<? extends Activity> c, String... extras) {
		// The intent is built on the application context, and extras are read as name/value pairs:
		// an odd count throws ArrayIndexOutOfBoundsException on the last name.
		Intent i = new Intent(AppContext.getInstance(), c);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}
}
