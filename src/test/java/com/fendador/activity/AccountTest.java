/*
 * Drives the account flows through real activities under Robolectric, with the test server
 * standing in for the backend: registering, the login that a logged-out main screen forces, the
 * side menu, leaving by the back key, settings, and changing the avatar. Every test starts
 * activities itself by taking the intent the previous screen started and building the target
 * activity from it with start() or Robolectric.buildActivity. Login state lives in AppContext and
 * is shared across tests, so each test either logs in through TestBackend.loginAs or the login
 * screen, and logout() clears it afterwards. The avatar tests chain choose(), crop() and
 * uploaded() in that order, because each one consumes the next activity-for-result that the
 * previous step started.
 */
package com.fendador.activity;

import static com.fendador.TestBackend.call;
import static com.fendador.TestBackend.until;
import static com.fendador.TestUi.idle;
import static com.fendador.TestUi.mountStorage;
import static com.fendador.TestUi.submitLogin;
import static com.fendador.TestUi.text;
import static com.fendador.TestUi.toast;
import static com.fendador.TestUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fendador.TestBackend;
import com.fendador.api.BaoChunApi;
import com.fendador.TestUi.Media;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.fragment.SupplyFragment;
import com.fendador.view.SlipButton;
import com.slidingmenu.lib.SlidingMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, forced login, the side menu, back to leave, settings and the avatar, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs once per class, before any activity is built, so that every API call in these tests has
	 * a server to reach.
	 */
	@BeforeClass
	public static void server() {
		// start() is also called inside the tests to reach the server's switches, such as
		// setEmpty.
		TestBackend.start();
	}

	/**
	 * Clears the shared AppContext login after each test, so one test's login never lets the next
	 * skip the forced login or the menu's "please login" checks.
	 */
	@After
	public void logout() {
		AppContext.getInstance().logout();
	}

	@Test
	public void registerGetsCodeChecksFormAndLogsIn() throws Exception {
		// setup() takes the login screen to resumed, and lc is kept so the same instance can be
		// stopped and later restarted.
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity login = lc.get();
		login.findViewById(R.id.login_regist).performClick();
		// start() also asserts that the login button opened the registration screen and not some
		// other activity.
		Activity a = start(login, RegistActivity.class);
		// Moves the login screen to stopped, as the system would when registration covers it, so
		// that lc.restart() at the end is a valid lifecycle step.
		lc.pause().stop();
		TextView code = a.findViewById(R.id.register_getVerificationCode_btn);
		// With the phone field still empty, the click is rejected with an error on that field and
		// no request is sent.
		code.performClick();
		assertEquals(a.getString(R.string.tips_phoneisNull), ((EditText) a.findViewById(R.id.register_phone)).getError().toString());
		type(a, R.id.register_phone, "13912345678");
		code.performClick();
		until(() -> "验证码已发送".equals(toast()));
		// One second after the code is sent, the button shows the remaining count and can't be
		// clicked; after idle(46000) it must be clickable again and show the resend label.
		idle(1000);
		assertEquals("44", code.getText().toString());
		assertFalse(code.isClickable());
		idle(46000);
		assertEquals(a.getString(R.string.get_reVerificationCode), code.getText().toString());
		assertTrue(code.isClickable());

		type(a, R.id.register_accounts, "xiaoli");
		type(a, R.id.register_email, "xiaoli@");
		type(a, R.id.register_VerificationCode, "000000");
		type(a, R.id.register_password, "abc123");
		type(a, R.id.register_password2, "abc124");
		// The email "xiaoli@" has no domain, so the format check fails and a toast reports it. The
		// mismatched passwords are only reported on the next click, once the email is valid.
		a.findViewById(R.id.btnRegister).performClick();
		assertEquals(a.getString(R.string.tips_format_email_notTrue), toast());
		type(a, R.id.register_email, "xiaoli@example.com");
		a.findViewById(R.id.btnRegister).performClick();
		assertEquals(a.getString(R.string.tips_pwdisNotDiff), ((EditText) a.findViewById(R.id.register_password2)).getError().toString());
		type(a, R.id.register_password2, "abc123");
		// The form is now valid, but the server rejects the code "000000". The loading dialog must
		// still be closed after that failure.
		a.findViewById(R.id.btnRegister).performClick();
		until(() -> "验证码错误".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// setEmpty(true) makes the server answer success with no body. The app has to treat that
		// as a failed registration, not as a login.
		TestBackend.start().setEmpty(true); // a success with no body
		try {
			a.findViewById(R.id.btnRegister).performClick();
			until(() -> a.getString(R.string.tips_regist_failed).equals(toast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TestBackend.start().setEmpty(false);
		}
		// The server accepts the code "345678", so this attempt registers and logs in.
		type(a, R.id.register_VerificationCode, "345678");
		a.findViewById(R.id.btnRegister).performClick();
		until(() -> AppContext.getInstance().isLogin());
		assertEquals(a.getString(R.string.tips_regist_success), toast());
		// The screen finishes with RESULT_OK one second after the success toast, not at once,
		// which is why the idle comes before the isFinishing check.
		idle(1000);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("xiaoli", AppContext.getInstance().getLoginInfo().getUsername());
		assertEquals("xiaoli@example.com", AppContext.getInstance().getLoginInfo().getEmail());
		// This call needs a login, and code 0 shows the session stored by registration is accepted
		// by the server.
		assertEquals(0, call(h -> BaoChunApi.getMyCollectsList(1, 10, h)).getIntValue("code"));
		lc.restart(); // back on the login screen, already logged in: it goes back as after its own login
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void loggedOutMainForcesLoginAndBackThereLeaves() {
		// Nobody is logged in, so building main should at once start the login screen for a
		// result.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(6168, next.requestCode);
		// The login is built from the forced intent itself, so any extras main put there reach it.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
		// The wrong password keeps the user logged out.
		submitLogin(login, "laowang", "654321");
		until(() -> "用户名或密码错误".equals(toast()));
		assertFalse(AppContext.getInstance().isLogin());
		// Backing out of the forced login must close main too, so a logged-out user can't reach
		// main's content.
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuFollowsLoginAndBackClosesItThenTwoPressesLeave() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Takes the forced login intent off the queue, so that the assertNull checks below see
		// only what the menu clicks start.
		shadowOf(main).getNextStartedActivity();
		SlidingMenu menu = menu(main);
		assertFalse(menu.isMenuShowing());
		// The title bar's left image opens the menu.
		main.findViewById(R.id.main_titleBar).findViewById(R.id.titleBar_leftImg).performClick();
		assertTrue(menu.isMenuShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_myinfo_login_tipsLayout).getVisibility());
		int[] entries = {R.id.menu_myinfo_Favor, R.id.menu_myinfo_Subscribe, R.id.menu_myinfo_Commont,
				R.id.menu_myinfo_Push, R.id.menu_bottom_setBtn, R.id.menu_myinfo_HeadView};
		// The loop stops one short of the end, leaving out HeadView: while logged out, each of the
		// five other entries must only toast "please login" and start nothing.
		for (int i = 0; i < entries.length - 1; i++) {
			ShadowToast.reset();
			main.findViewById(entries[i]).performClick();
			idle(0);
			// ShadowToast.reset() at the top of each pass makes sure this toast comes from the
			// current click and not from the pass before.
			assertEquals(main.getString(R.string.tips_please_login), toast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		// Logged out, the avatar header opens the login screen instead of the avatar screen.
		main.findViewById(R.id.menu_myinfo_HeadView).performClick();
		Activity l = start(main, LoginActivity.class);
		submitLogin(l, "laowang", "123456");
		until(() -> "登录成功".equals(toast()));
		// The menu updates while the login screen is on top, with no resume of main in between.
		assertEquals("laowang", text(main, R.id.menu_myinfo_name));
		assertEquals("点我修改头像", text(main, R.id.menu_myinfo_id));
		assertEquals(View.GONE, main.findViewById(R.id.menu_myinfo_login_tipsLayout).getVisibility());
		Class<?>[] screens = {MyCollectActivity.class, MySubscribeActivity.class, MyCommentActivity.class,
				MyPushActivity.class, SettingActivity.class, UserAvatarChangeActivity.class};
		// Logged in, entries[i] must open screens[i], so the two arrays have to stay in the same
		// order.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			idle(0);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// With the menu open, the first back press is consumed by closing it and returns true. The
		// activity stays open.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(menu.isMenuShowing());
		back(main);
		assertEquals(main.getString(R.string.tips_double_click_exit), ShadowToast.getTextOfLatestToast());
		// After three seconds the double-press window has run out, so the next press only shows
		// the toast again. The press after it, coming at once, finishes main.
		idle(3000);
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsShowsAndClearsCacheKeepsNoticeAndLogsOut() throws Exception {
		// Logging in before main is built means no forced login is started, which the assertNull
		// below checks.
		TestBackend.loginAs("laowang", "123456");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		assertNull(shadowOf(main).getNextStartedActivity());
		menu(main).toggle();
		main.findViewById(R.id.menu_bottom_setBtn).performClick();
		idle(0);
		Intent settings = shadowOf(main).getNextStartedActivity();
		File junk = new File(main.getCacheDir(), "junk");
		// 2048 bytes is 2048 / 1024 = 2 KB, which the settings screen must show as "2.00KB".
		Files.write(junk.toPath(), new byte[2048]);
		// The file is written before settings is built, so the size the screen computes on startup
		// includes it.
		Activity s = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		until(() -> "2.00KB".equals(text(s, R.id.setting_cacheSize)));
		s.findViewById(R.id.setting_clearCache).performClick();
		// After clearing, the size reads "0" and the file itself is gone.
		until(() -> "0".equals(text(s, R.id.setting_cacheSize)));
		assertEquals("缓存清除成功", toast());
		assertFalse(junk.exists());

		// The notice switch is read from the stored setting before the click, so the test holds
		// whichever starting value the shared AppContext has.
		boolean on = AppContext.getInstance().isReceiveNotice();
		s.findViewById(R.id.setting_splitbutton).performClick();
		assertEquals(!on, AppContext.getInstance().isReceiveNotice());
		// A second settings screen built from the same intent must show the stored value. Clicking
		// its switch flips the setting back to on, and the toast names that final state.
		Activity again = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		((SlipButton) again.findViewById(R.id.setting_splitbutton)).performClick();
		assertEquals(on, AppContext.getInstance().isReceiveNotice());
		assertEquals(main.getString(on ? R.string.tips_notify_receive : R.string.tips_notify_not_receive), toast());

		// Logging out must also update main's menu right away: the name is empty and the login
		// tips come back.
		s.findViewById(R.id.setting_checkoutLogin).performClick();
		idle(0);
		assertFalse(AppContext.getInstance().isLogin());
		assertEquals("已退出登录", toast());
		assertEquals("", text(main, R.id.menu_myinfo_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_myinfo_login_tipsLayout).getVisibility());
		idle(1000);
		assertTrue(s.isFinishing());
		// On resume, main sees the user is logged out and starts the login screen.
		mc.pause().resume();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newAvatarFromGalleryOrCameraIsCroppedUploadedAndShown() throws Exception {
		// mountStorage() comes before anything else because the camera branch writes its photo to
		// Media locations.
		mountStorage();
		TestBackend.loginAs("laowang", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView header = main.findViewById(R.id.menu_myinfo_Avatar);
		main.findViewById(R.id.menu_myinfo_HeadView).performClick();
		Activity a = start(main, UserAvatarChangeActivity.class);
		String before = AppContext.getInstance().getProperty("user.avatar");

		// The gallery choice is wrapped in a chooser intent with request code 0, and the actual
		// ACTION_PICK intent sits in EXTRA_INTENT.
		IntentForResult pick = choose(a, "从相册选择");
		assertEquals(0, pick.requestCode);
		Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		File photo = jpeg(new File(a.getCacheDir(), "photo.jpg"), 800);
		// The picked photo comes back as a file URI in the result data, the way a gallery returns
		// its choice.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		File cropped = crop(a);
		String first = uploaded(a, before);
		assertTrue(first.startsWith("https://127.0.0.1:"));
		// Downloading the uploaded URL from the test server must give back exactly the bytes of
		// the 400 px crop, not the 800 px original.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(cropped.toPath()), new URL(first).openStream().readAllBytes()));
		// The menu's avatar must move off the default drawable, so the upload also reaches main's
		// menu.
		until(() -> shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_avatar);

		IntentForResult cam = choose(a, "相机拍照");
		assertEquals(1, cam.requestCode);
		// The camera writes to the Media.ITEM location, so its result carries no data. That is why
		// the photo is written to Media.scanned and the result is delivered with null.
		assertEquals(Media.ITEM, cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		jpeg(new File(Media.scanned), 600);
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		crop(a);
		// Each upload must store a new URL. uploaded() waits until the value differs from the
		// first URL.
		assertNotEquals(first, uploaded(a, first));
		a.findViewById(R.id.user_closeBtn).performClick();
		assertTrue(a.isFinishing());
		main.findViewById(R.id.menu_myinfo_HeadView).performClick();
		// A new avatar screen must load the saved avatar on startup, and not only keep the one
		// shown after the upload.
		ImageView current = start(main, UserAvatarChangeActivity.class).findViewById(R.id.user_avatar_iv);
		until(() -> shadowOf(current.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_avatar);
	}

	/** The screen may be recreated while the camera is open; the photo is still cropped and uploaded. */
	@Test
	public void avatarCameraResultAfterRecreate() throws Exception {
		mountStorage();
		TestBackend.loginAs("laowang", "123456");
		ActivityController<UserAvatarChangeActivity> c = Robolectric.buildActivity(UserAvatarChangeActivity.class).setup();
		// Only the sheet click matters here. The camera intent it starts is dropped, and the
		// result is handed to the new instance after recreate().
		choose(c.get(), "相机拍照");
		UserAvatarChangeActivity a = c.recreate().get();
		jpeg(new File(Media.scanned), 600);
		// The result is given straight to the recreated instance with the camera's request code 1,
		// as the system would after it recreates the screen.
		a.onActivityResult(1, Activity.RESULT_OK, null);
		crop(a);
		uploaded(a, AppContext.getInstance().getProperty("user.avatar"));
	}

	@Test
	public void recreatedMainKeepsItsTab() {
		TestBackend.loginAs("laowang", "123456");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		// Switches to the supply tab. The idle lets the fragment change run before recreating.
		mc.get().findViewById(R.id.main_radio_Supply).performClick();
		idle(500);
		MainActivity main = mc.recreate().get();
		idle(500);
		assertEquals("供求", text(main, R.id.titleBar_center_text));
		assertTrue(((RadioButton) main.findViewById(R.id.main_radio_Supply)).isChecked());
		String tabs = "";
		// Only fragments in the main container count. Each adds its simple name, then "* " if
		// shown or " " if hidden, so the expected string means News is hidden, Supply is shown,
		// and no duplicate fragment was added when the screen was recreated.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			tabs += f.getId() != R.id.main_ll_container ? "" : f.getClass().getSimpleName() + (f.isHidden() ? " " : "* ");
		assertEquals("NewsFragment SupplyFragment* ", tabs);
	}

	/** Taps the avatar button and the sheet item; returns the activity it started. */
	private static IntentForResult choose(Activity a, String item) {
		a.findViewById(R.id.user_avatar_changeBtn).performClick();
		View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items);
		// findViewsWithText finds the sheet item by its label. found.get(0) throws if no item has
		// that text, so a renamed item fails the test here.
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		sheet.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Whatever this click started for a result is taken off the queue, so the next step (crop)
		// sees only the crop request.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Answers the crop as the crop screen does: a 400×400 picture written to its output. */
	private static File crop(Activity a) throws Exception {
		// Request code 2 marks the crop request started after the gallery or camera result. Its
		// input file must already hold the photo.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, crop.requestCode);
		assertTrue(new File(crop.intent.getData().getPath()).length() > 0);
		// Writing the 400 px image to the path the app gave in EXTRA_OUTPUT stands for what a crop
		// screen produces, and an empty result intent answers it.
		File out = jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		return out;
	}

	/** Waits for the upload's success and returns the stored avatar URL. */
	private static String uploaded(Activity a, String before) {
		// Each poll first lets the main looper run for 100 ms, so the upload's callback can store
		// the new URL before it is read.
		BooleanSupplier done = () -> {
			idle(100);
			String url = AppContext.getInstance().getProperty("user.avatar");
			// The stored value counts as done only once it is an http URL that differs from the
			// previous one.
			return url.startsWith("http") && !url.equals(before);
		};
		until(done);
		assertEquals("上传头像成功", toast());
		assertTrue(((ImageView) a.findViewById(R.id.user_avatar_iv)).getDrawable() != null);
		return AppContext.getInstance().getProperty("user.avatar");
	}

	private static File jpeg(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		// Fills only the left half, for example columns 0 to 399 of an 800 px image, so the
		// picture isn't a single flat colour.
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(0, 0, size / 2, size);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	private static SlidingMenu menu(Activity main) {
		SlidingMenu menu = null;
		int n = 0;
		// Walks every ancestor of the title bar and counts the SlidingMenu instances. The
		// assertion requires exactly one, so a second wrapper around the content is caught.
		for (ViewParent p = main.findViewById(R.id.main_titleBar).getParent(); p != null; p = p.getParent())
			if (p instanceof SlidingMenu) {
				menu = (SlidingMenu) p;
				n++;
			}
		assertEquals("one menu around the content", 1, n);
		return menu;
	}

	private static void back(Activity a) {
		// Sends only the key-down event to onKeyDown. The back handling under test reacts to it
		// without a key-up.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static Activity start(Activity from, Class<? extends Activity> c) {
		// idle(0) first runs anything already posted, so an activity started from a posted task is
		// in the queue before it is read.
		idle(0);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		// Building from the started intent carries over its extras, as the real start would.
		return Robolectric.buildActivity(c, next).setup().get();
	}
}
