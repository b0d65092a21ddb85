/*
 * Exercises the supply and demand tab of MainActivity, the posting detail screen, and
 * PublishActivity, including picture capture through the camera, the gallery and a crop step.
 * supplyTab and publishScreen open the screens and wait for their first data. page, list, row, at
 * and names find a SupplyListFragment by its type argument ("gong" or "qiu") and read its
 * postings. open and started turn a tap into the next activity, while sheetItem, jpeg and output
 * play the picture sheet, camera and crop app, and fill, send and drag act as the user. External
 * storage is mounted before every test and the session is ended after, and native graphics lets
 * the JPEGs written here be decoded for real.
 */
package com.fendador.fragment;

import static com.fendador.TestUi.fragments;
import static com.fendador.TestUi.idle;
import static com.fendador.TestUi.mountStorage;
import static com.fendador.TestUi.network;
import static com.fendador.TestUi.recreateView;
import static com.fendador.TestUi.refreshTwice;
import static com.fendador.TestUi.rows;
import static com.fendador.TestUi.text;
import static com.fendador.TestUi.toast;
import static com.fendador.TestUi.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendador.TestBackend;
import com.fendador.TestUi.Media;
import com.fendador.activity.MainActivity;
import com.fendador.activity.PublishActivity;
import com.fendador.activity.SupplyDetailActivity;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.been.PublishEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The supply/demand tab, the posting detail and publishing, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupplyTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Before
	public void storage() {
		mountStorage();
	}

	@After
	public void logout() {
		AppContext.getInstance().logout();
	}

	@Test
	public void supplyTabListsRowsAndPages() throws InterruptedException {
		FragmentActivity a = supplyTab();
		// Without a login, the publish button must only show a toast asking to log in and start
		// nothing. supplyTab cleared the started activities, so any launch here would show up.
		a.findViewById(R.id.titleBar_rightImg).performClick();
		idle(500);
		assertEquals("请先登录", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.supply_tabPageIndicator)).getChildAt(0);
		assertEquals("供应", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("求购", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The two tab pages are told apart by the type argument each SupplyListFragment carries.
		SupplyListFragment gong = page(a, "gong");
		ListView l = list(gong);
		TestBackend.waitFor(() -> rows(l) > 0);
		View seed1 = row(l, "HRB400螺纹钢"), seed2 = row(l, "Q235热轧板卷");
		assertEquals("2024-06-19 10:00", text(seed1, R.id.supply_supplyDate));
		assertEquals("￥3650", text(seed1, R.id.supplay_supplayPrice));
		// The first seeded posting has a picture and shows its image view; the second has none and
		// hides it.
		assertEquals(View.VISIBLE, seed1.findViewById(R.id.supply_supplyImg).getVisibility());
		assertEquals(View.GONE, seed2.findViewById(R.id.supply_supplyImg).getVisibility());
		// one row a page: a pull reloads page 1, each push up at the last row appends the next page
		int all = rows(l);
		String names = names(l);
		// One posting per page makes every page boundary visible. A 600-pixel pull down reloads
		// page 1 alone, and each upward drag appends one more posting, so after all - 1 drags the
		// list holds every posting again in its first order.
		gong.requestCount = 1;
		drag(l, 600);
		TestBackend.waitFor(() -> rows(l) == 1);
		for (int n = 2; n <= all; n++) {
			drag(l, -300);
			int want = n;
			// want is a fresh copy of n because the lambda can only read effectively final
			// variables.
			TestBackend.waitFor(() -> rows(l) == want);
		}
		assertEquals(names, names(l));
		// One more push finds no page left: the end toast shows and the count stays the same.
		drag(l, -300);
		assertEquals("没有更多了", toast());
		assertEquals(all, rows(l));
		// requestCount is still 1, so two refreshes in a row leave page 1 with a single row.
		refreshTwice(gong);
		TestBackend.waitFor(() -> rows(l) == 1);
		assertEquals(1, rows(l));
	}

	@Test
	public void serverDownShowsErrorAndTapRetries() {
		// The backend is set down before the tab opens so the first load fails. finally puts it
		// back up even if the checks fail, since the backend is shared by the whole class.
		TestBackend.start().setDown(true);
		FragmentActivity a;
		View error;
		try {
			a = supplyTab();
			error = page(a, "gong").getView().findViewById(R.id.emptyLayout);
			TestBackend.waitFor(() -> text(error, R.id.empty_text).equals("加载失败，点击重试"));
			assertEquals("加载失败，点击重试", text(error, R.id.empty_text));
		} finally {
			TestBackend.start().setDown(false);
		}
		// The retry, made once the backend is back, must load rows and hide the error layout.
		error.performClick();
		ListView l = list(page(a, "gong"));
		TestBackend.waitFor(() -> rows(l) > 0);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void failedLoadMoreAsksForThatPageAgain() {
		FragmentActivity a = supplyTab();
		SupplyListFragment gong = page(a, "gong");
		ListView l = list(gong);
		View error = gong.getView().findViewById(R.id.emptyLayout);
		TestBackend.waitFor(() -> rows(l) > 0);
		String names = names(l);
		gong.requestCount = 1;
		drag(l, 600);
		TestBackend.waitFor(() -> rows(l) == 1);
		// Page 2 is requested while the backend is down, which must bring up the error layout.
		TestBackend.start().setDown(true);
		try {
			drag(l, -300);
			TestBackend.until(() -> error.isShown());
		} finally {
			TestBackend.start().setDown(false);
		}
		// A second try with the network off fails before it reaches the backend.
		network(false);
		drag(l, -300);
		network(true);
		drag(l, -300);
		TestBackend.until(() -> rows(l) == 2);
		// The two rows must be the first two postings in order, so the failed page 2 was requested
		// again rather than skipped. names ends each name with a space, so the prefix test only
		// matches whole names.
		assertTrue(names.startsWith(names(l)));
	}

	@Test
	public void recreatedViewListsRowsAgain() {
		FragmentActivity a = supplyTab();
		TestBackend.waitFor(() -> rows(list(page(a, "gong"))) > 0);
		// Rebuilding the SupplyFragment's view must show the list and load its rows again.
		recreateView(a, SupplyFragment.class.getName());
		TestBackend.until(() -> list(page(a, "gong")).isShown() && rows(list(page(a, "gong"))) > 0);
	}

	@Test
	public void rowOpensDetailWithEveryFieldAndDialsPhone() throws Exception {
		FragmentActivity a = supplyTab();
		ListView l = list(page(a, "gong"));
		TestBackend.waitFor(() -> rows(l) > 0);
		Activity d = open(a, l, "HRB400螺纹钢");
		assertEquals("[HRB400螺纹钢, 供应, 2024-06-19 10:00, ￥3650, 螺纹钢, 张三, 13800000001, HRB400, Φ20, 上海宝山, 沙钢, 含税, 100, 吨, 15天]", fields(d));
		// Tapping the contact number must open the dialer on that number rather than place a call.
		d.findViewById(R.id.publish_detail_contactWay).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13800000001"), dial.getData());
	}

	@Test
	public void publishWithCameraPictureShowsInListAndDetail() throws Exception {
		// Publishing needs a login, which also lets the title-bar button start PublishActivity.
		TestBackend.loginAs("laowang", "123456");
		FragmentActivity a = supplyTab();
		a.findViewById(R.id.titleBar_rightImg).performClick();
		idle(500);
		// The publish screen is built from the intent the button started.
		Activity p = Robolectric.buildActivity(PublishActivity.class, started(a, PublishActivity.class)).setup().get();
		Spinner s = p.findViewById(R.id.publish_catalog_spinner);
		// Four catalogs must have loaded before one is chosen; the one at index 1 is what the
		// detail later shows as the posting's catalog.
		TestBackend.waitFor(() -> s.getCount() == 4);
		s.setSelection(1);
		idle(500);
		p.findViewById(R.id.publish_Demand).performClick();
		p.findViewById(R.id.publish_tax).performClick();
		p.findViewById(R.id.publish_effective_30).performClick();
		fill(p, "求购热卷", "王先生", "13912345678");
		type(p, R.id.publish_price, "3900");
		type(p, R.id.publish_CaiZhi, "Q345B");
		type(p, R.id.publish_Model, "6*1800");
		type(p, R.id.publish_Count, "80");
		type(p, R.id.publish_Unit, "吨");
		type(p, R.id.publish_Chandi, "鞍钢");
		type(p, R.id.publish_contactAddress, "杭州");
		// The third picture slot opens the picture sheet, whose first item starts the camera.
		p.findViewById(R.id.publish_img3).performClick();
		Intent camera = sheetItem(p, 0, "相机拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes an 800x800 JPEG at Media.scanned before the camera result is delivered; the crop
		// intent's data path below confirms the app reads the shot from there.
		jpeg(Media.scanned, 800);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// A successful camera result must start a crop of that file with a 400-pixel output size.
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Media.scanned, crop.getData().getPath());
		assertEquals(400, crop.getIntExtra("outputX", 0));
		// The crop output is written as a 400x400 JPEG and its bytes are kept. The posting's
		// picture must later download as exactly these bytes, which shows the cropped file is what
		// was uploaded.
		byte[] pic = jpeg(output(crop), 400);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) p.findViewById(R.id.publish_img3)).getDrawable());
		send(p);
		assertEquals("发布成功", toast());
		idle(1000);
		// After the success toast the screen must finish itself.
		assertTrue(p.isFinishing());

		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.supply_tabPageIndicator)).getChildAt(0);
		// The new posting is a demand, so it appears on the second tab's page.
		tabs.getChildAt(1).performClick();
		idle(500);
		ListView l = list(page(a, "qiu"));
		TestBackend.waitFor(() -> rows(l) > 0);
		View row = row(l, "求购热卷");
		assertEquals(View.VISIBLE, row.findViewById(R.id.supply_demandImg).getVisibility());
		// The row's image view carries the picture's URL as its tag, which is opened to compare
		// the bytes.
		try (InputStream in = new URL((String) row.findViewById(R.id.supply_demandImg).getTag()).openStream()) {
			assertArrayEquals(pic, read(in));
		}
		Activity d = open(a, l, "求购热卷");
		// The date is taken from the row, since it is set when the posting is made. The other
		// fields echo the form, including the tax choice and the 30-day validity.
		assertEquals("[求购热卷, 求购, " + text(row, R.id.supply_demandDate) + ", ￥3900, 热轧板卷, 王先生, 13912345678, Q345B, 6*1800, 杭州, 鞍钢, 含税, 80, 吨, 30天]", fields(d));
	}

	@Test
	public void publishWithoutPictureIsSentAndAFailedSendClosesTheDialog() throws Exception {
		TestBackend.loginAs("laowang", "123456");
		// Without a picture the posting must still go through and its progress dialog must close.
		Activity p = publishScreen();
		fill(p, "无图螺纹钢", "赵六", "13700000000");
		send(p);
		assertEquals("发布成功", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a camera picture that is gone by the time of sending
		p = publishScreen();
		fill(p, "螺纹钢", "赵六", "13700000000");
		p.findViewById(R.id.publish_img3).performClick();
		sheetItem(p, 0, "相机拍照");
		// delete must return true, so the picture file existed. Removing it makes the send fail,
		// which must end with the failure toast and a closed dialog.
		assertTrue(new File(Media.scanned).delete());
		send(p);
		assertEquals("发布失败", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void galleryPictureGoesThroughCrop() throws Exception {
		Activity p = publishScreen();
		p.findViewById(R.id.publish_img3).performClick();
		Intent chooser = sheetItem(p, 1, "从相册选择");
		// The gallery item starts a chooser that wraps an ACTION_PICK intent.
		assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The photo is written to the cache directory only to get real JPEG bytes, which the
		// content resolver then serves for the picked URI.
		byte[] photo = jpeg(new File(p.getCacheDir(), "photo.jpg").getPath(), 600);
		shadowOf(p.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
		shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(p).getNextStartedActivity();
		// The crop must run on a file holding exactly the picked bytes, so the picked content was
		// copied to a file before cropping.
		assertArrayEquals(photo, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
		jpeg(output(crop), 400);
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) p.findViewById(R.id.publish_img3)).getDrawable());
	}

	@Test
	public void cameraWithoutStorageStartsNoCrop() {
		Activity p = publishScreen();
		// Storage is unmounted after the screen is set up and before the camera is picked, so the
		// camera result must start no crop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		p.findViewById(R.id.publish_img3).performClick();
		shadowOf(p).receiveResult(sheetItem(p, 0, "相机拍照"), Activity.RESULT_OK, null);
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** The chosen category stays chosen when the screen comes back, as from the camera. */
	@Test
	public void categoryKeptWhenScreenComesBack() {
		ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class).setup();
		Spinner s = c.get().findViewById(R.id.publish_catalog_spinner);
		TestBackend.waitFor(() -> s.getCount() > 0);
		s.setSelection(2);
		// The current adapter is kept so the wait below can tell when the catalogs have been
		// loaded again after the restart.
		Object before = s.getAdapter();
		c.pause().stop().restart().resume();
		// A new adapter means the catalogs were reloaded; the selection must then still be the
		// third catalog, checked by its name.
		TestBackend.until(() -> s.getAdapter() != before);
		idle(500);
		assertEquals("冷轧板卷", s.getSelectedItem());
	}

	@Test
	public void formChecksStopSending() throws Exception {
		TestBackend.loginAs("laowang", "123456");
		Activity p = publishScreen();
		// An empty product name is refused first, and a seven-digit phone number next.
		fill(p, "", "赵六", "13700000000");
		send(p);
		assertEquals("商品名称不能为空", toast());
		fill(p, "螺纹钢", "赵六", "1370000");
		send(p);
		assertEquals("手机号格式不正确", toast());
		// Neither refusal got as far as showing the progress dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// an address is enough without a phone number
		fill(p, "螺纹钢", "赵六", "");
		type(p, R.id.publish_contactAddress, "杭州");
		send(p);
		assertEquals("发布成功", toast());
	}

	private static FragmentActivity supplyTab() {
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Gives the main screen time to start, then clears whatever it launched so later checks
		// only see activities started by the test.
		idle(500);
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.main_radio_Supply).performClick();
		idle(500);
		return a;
	}

	private static Activity publishScreen() {
		Activity p = Robolectric.buildActivity(PublishActivity.class).setup().get();
		Spinner s = p.findViewById(R.id.publish_catalog_spinner);
		// Waits for the catalog spinner to fill, since choosing a category and sending depend on
		// it.
		TestBackend.waitFor(() -> s.getCount() > 0);
		idle(500);
		return p;
	}

	private static SupplyListFragment page(FragmentActivity a, String type) {
		// Returns the SupplyListFragment whose type argument matches, or null when that page is
		// not attached.
		for (Fragment f : fragments(a))
			if (f instanceof SupplyListFragment && type.equals(f.getArguments().getString("type")))
				return (SupplyListFragment) f;
		return null;
	}

	private static ListView list(Fragment f) {
		return f.getView().findViewById(R.id.supply_list);
	}

	private static String names(ListView l) {
		StringBuilder b = new StringBuilder();
		// Positions run from 1 to the number of postings because position 0 holds no posting; each
		// name is followed by a space.
		for (int i = 1; i <= rows(l); i++)
			b.append(((PublishEntity) l.getItemAtPosition(i)).getProName()).append(' ');
		return b.toString();
	}

	/** The row showing the posting named name, as the list draws it. */
	private static View row(ListView l, String name) {
		return l.getAdapter().getView(at(l, name), null, l);
	}

	private static int at(ListView l, String name) {
		// Position 0 is skipped. The loop has no upper bound, so callers only look for names
		// already loaded.
		for (int i = 1;; i++)
			if (name.equals(((PublishEntity) l.getItemAtPosition(i)).getProName()))
				return i;
	}

	/** Taps the row named name as a user would (AppUtils drops a tap within 1.5 s of the last one) and starts the screen it asks for. */
	private static Activity open(Activity a, ListView l, String name) throws InterruptedException {
		Thread.sleep(1600);
		// The click passes the posting's position and an id of 0.
		l.performItemClick(row(l, name), at(l, name), 0);
		idle(500);
		// Builds the detail screen from the intent the tap started, then waits for its latest
		// dialog to close before the detail is read.
		Activity d = Robolectric.buildActivity(SupplyDetailActivity.class, started(a, SupplyDetailActivity.class)).setup().get();
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return d;
	}

	private static String fields(Activity d) {
		// The ids follow the detail's field order, which is also the order of the expected
		// strings: title, tag, time, price, catalog, contact, phone, material, model, address,
		// origin, tax, count, unit and validity.
		int[] ids = {R.id.publish_detail_title, R.id.publish_detail_tag, R.id.publish_detail_time, R.id.publish_detail_price,
				R.id.publish_detail_catalog, R.id.publish_detail_contacts, R.id.publish_detail_contactWay,
				R.id.publish_detail_caizhi, R.id.publish_detail_model, R.id.publish_detail_address, R.id.publish_detail_chandi,
				R.id.publish_detail_priceHan, R.id.publish_detail_count, R.id.publish_detail_countUnit,
				R.id.publish_detail_effective};
		String[] t = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			t[i] = ((TextView) d.findViewById(ids[i])).getText().toString();
		return Arrays.toString(t);
	}

	private static Intent started(Activity a, Class<?> c) {
		// Drains the started intents in order, skipping those with no component and those for
		// other classes. It returns the first match and throws once none are left.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
				return i;
		throw new AssertionError(c.getName() + " not started");
	}

	/** Picks an item of the picture sheet and returns the intent it starts. */
	private static Intent sheetItem(Activity p, int which, String name) {
		// The sheet is the latest dialog. The item at index which must carry name, and picking it
		// must close the sheet.
		Dialog sheet = ShadowDialog.getLatestDialog();
		TextView item = (TextView) ((ViewGroup) sheet.findViewById(R.id.sheet_items)).getChildAt(which);
		assertEquals(name, item.getText().toString());
		item.performClick();
		assertFalse(sheet.isShowing());
		return shadowOf(p).getNextStartedActivity();
	}

	/** Writes a real JPEG of size x size pixels where the camera or crop app would, and returns its bytes. */
	private static byte[] jpeg(String path, int size) throws Exception {
		File f = new File(path);
		// Encodes a black picture of size by size pixels with ImageIO on the JVM side, not through
		// Android.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return Files.readAllBytes(f.toPath());
	}

	private static String output(Intent crop) {
		// The crop intent names its output file through EXTRA_OUTPUT.
		return ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Copies until read returns -1 at the end of the stream.
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void fill(Activity p, String name, String contact, String tel) {
		type(p, R.id.publish_ProductName, name);
		type(p, R.id.publish_Contact, contact);
		type(p, R.id.publish_ContactWay, tel);
	}

	/** Taps the title bar's ✓ as a user would, more than 1.5 s after the last tap. */
	private static void send(Activity p) throws InterruptedException {
		Thread.sleep(1600);
		p.findViewById(R.id.titleBar_rightImg).performClick();
		// Waits until no dialog exists or the progress dialog has closed, so the toast checked
		// next belongs to this send.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** A finger moving down (dy > 0) or up the list from its first row. */
	private static void drag(ListView l, int dy) {
		// Each entry is an action and a y coordinate at x 50: down at 20, halfway, full distance,
		// then up. For dy = 600 this moves through 20, 320 and 620.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 20 + dy / 2}, {MotionEvent.ACTION_MOVE, 20 + dy},
				{MotionEvent.ACTION_UP, 20 + dy}};
		for (int[] m : moves)
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
		// Idles so the list can react to the gesture and start any load it triggers.
		idle(500);
	}
}
