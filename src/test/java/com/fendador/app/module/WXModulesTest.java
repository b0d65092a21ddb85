/*
 * Checks each module registered with the Weex engine (event, common, share, titleBar, aliPush) by
 * building it the way the engine would. module() opens a fresh WXPageActivity, constructs the
 * module class registered under the name and sets its mWXSDKInstance to the page's instance; that
 * page stays in field a for intents, permissions and dialogs. The JS callbacks are method
 * references that add to got, so the answers and their order are compared as one list. The backend
 * server is kept from class setup so that what the push module stores there can be checked; the
 * analytics, share, push and feedback SDKs are checked through their own objects.
 */
package com.fendador.app.module;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.man.MANAnalytics;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.impl.CloudPushServiceImpl;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.fendador.TestBackend;
import com.fendador.app.R;
import com.fendador.app.WXPageActivity;
import com.fendador.server.BackendServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The JS-callable modules on the Weex page. The test acts as the Weex engine: it makes the module AppContext
 * registered for the page's instance and calls it as JS would.
 */
@RunWith(RobolectricTestRunner.class)
public class WXModulesTest {
	private static BackendServer server;
	/**
	 * Replaced on every module() call, so it is always the page the current module is bound to.
	 */
	private WXPageActivity a;
	/** What the JS callbacks received, in order. */
	private final List<Object> got = new ArrayList<>();

	@BeforeClass
	public static void start() {
		server = TestBackend.start();
	}

	@Test
	public void eventPermissions() {
		WXEventModule m = module("event");
		m.checkPermission("call_phone", got::add);
		// checkPermission answers only when the permission is granted, so nothing at all comes
		// back here, not false.
		assertTrue(got.isEmpty()); // not granted: no answer
		m.requestPerission("call_phone", null);
		PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		// call_phone asks for CALL_PHONE with request code 8.
		assertEquals(8, r.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, r.requestedPermissions);
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		m.checkPermission("call_phone", got::add);
		m.showPermissionRationale("需要拨打电话", "权限", got::add);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("需要拨打电话", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		// The positive button and a looper idle deliver the button code to the rationale callback,
		// after the permission answer already in got.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(singletonMap("permission", true), DialogInterface.BUTTON_POSITIVE), got);
	}

	@Test
	public void eventOpenUrlStartsWeexPage() {
		WXEventModule m = module("event");
		// This listener on "event" gets the param map openURL fires, which becomes the first entry
		// in got.
		m.mWXSDKInstance.addModuleEventListener("event", m, got::add);
		m.openURL("http://127.0.0.1/a.js");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("com.baochun.android.intent.action.WEEX", i.getAction());
		assertTrue(i.hasCategory("com.baochun.android.intent.category.WEEX"));
		assertEquals("http://127.0.0.1/a.js", i.getDataString());
		assertEquals(singletonMap("param1", "param1"), got.get(0));
		m.openURL("//127.0.0.1/b.js"); // scheme-relative: http
		assertEquals("http://127.0.0.1/b.js", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void eventFiresGlobalEvent() {
		WXEventModule m = module("event");
		m.mWXSDKInstance.addEventListener("refresh", got::add);
		// The refresh listener gets the event's params first, then the module's own callback gets
		// ok=true, as the list order shows.
		m.fireNativeGlobalEvent("refresh", got::add);
		assertEquals(Arrays.asList(singletonMap("eventParam", "value"), singletonMap("ok", true)), got);
	}

	@Test
	public void eventAnalyticsReachMan() {
		WXEventModule m = module("event");
		MANAnalytics man = MANServiceProvider.getService().getMANAnalytics();
		m.loginEvent("u1", "s1", null);
		m.registerEvent("u2", null);
		// loginEvent sets the nick and the user id, and registerEvent sets the registered user;
		// joining them checks all three at once.
		assertEquals("u1 s1 u2", man.getUserNick() + " " + man.getUserId() + " " + man.getRegisteredUser());
		List<Map<String, String>> hits = man.getDefaultTracker().getSentHits();
		// Hits are counted from n so hits already sent in this JVM don't matter; the three
		// setPageEvent/setEvent calls must add exactly two.
		int n = hits.size();
		m.setPageEvent("home", "detail", 5, singletonMap("id", "7"), null);
		m.setEvent("detail", "collect", 0, null);
		m.setEvent("detail", "", 0, null); // no key: not sent
		assertEquals(n + 2, hits.size());
		// The page hit carries both pages, the duration as a string, and the extra properties
		// merged into the same map.
		assertEquals(map("pageName", "detail", "referPage", "home", "duration", "5", "id", "7"), hits.get(n));
		assertEquals(map("eventLabel", "collect", "eventPage", "detail"), hits.get(n + 1));
	}

	@Test
	public void commonAddNotifyPostsOnChannel() {
		CommonModule m = module("common");
		// addNotify posts on channel 666666 and passes the title and summary back to the callback.
		m.addNotify("到货提醒", "螺纹钢已到货", got::add);
		Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("666666", n.getChannelId());
		assertEquals("到货提醒", shadowOf(n).getContentTitle().toString());
		assertEquals(map("title", "到货提醒", "summary", "螺纹钢已到货"), got.get(0));
	}

	@Test
	public void commonCallPhoneAsksThenDials() {
		CommonModule m = module("common");
		m.callPhone("13800000000");
		PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, r.requestedPermissions);
		assertNotEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction()); // only the request
		// Feeding a granted result with the same request code back to the module is what makes it
		// dial.
		m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:13800000000", i.getDataString());
		// once denied: the reason first, OK asks again
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		m.callPhone("13900000000");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("晨光需要拨打电话权限，方便您拨打电话", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A new request object with the same request code shows that OK asks again.
		assertNotSame(r, shadowOf(a).getLastRequestedPermission());
		assertEquals(r.requestCode, shadowOf(a).getLastRequestedPermission().requestCode);
		m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("tel:13900000000", shadowOf(a).getNextStartedActivity().getDataString()); // dialing needs no permission
		shadowOf(a).clearNextStartedActivities();
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// With the permission already granted, callPhone dials at once, with no request and no
		// dialog.
		m.callPhone("13900000000");
		assertEquals("tel:13900000000", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void commonDeviceInfo() {
		CommonModule m = module("common");
		// checkNotify answers true, then false once notifications are disabled; getCacheDir
		// answers a map, and getPhoneInfo a string of '|'-separated fields that includes the
		// device model.
		m.checkNotify(got::add);
		shadowOf(a.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		m.checkNotify(got::add);
		m.getCacheDir(got::add);
		m.getPhoneInfo(got::add);
		assertEquals(Arrays.asList(true, false), got.subList(0, 2));
		assertEquals(a.getCacheDir().getPath(), ((Map<?, ?>) got.get(2)).get("cacheDir"));
		assertTrue(((String) got.get(3)).contains("|phoneModle:" + Build.MODEL + "|"));
	}

	@Test
	public void commonOpensSettingsAndMarket() {
		CommonModule m = module("common");
		// With no channel switched off, the app's notification settings page opens, named by
		// package.
		m.openNotifySetting();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
		assertEquals(a.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
		// a channel the user switched off: that channel's page
		a.getSystemService(NotificationManager.class)
				.createNotificationChannel(new NotificationChannel("666666", "消息通知", NotificationManager.IMPORTANCE_NONE));
		m.openNotifySetting();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, i.getAction());
		assertEquals("666666", i.getStringExtra(Settings.EXTRA_CHANNEL_ID));
		m.goToMarket();
		// The market link carries the app's package name as its id.
		assertEquals("market://details?id=com.fendador.app", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a.getApplication()).checkActivities(true); // no market app answers
		m.goToMarket();
		assertEquals("打开应用市场失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensShareActionWithMedia() {
		UMShare m = module("share");
		// The argument order is type, url, description, title, thumb, with the description before
		// the title, while media() checks url, title, description, thumb.
		m.share("web", "http://h/a.html", "描述", "标题", "http://h/t.png", null);
		media(UMWeb.class, "http://h/a.html", "标题", "描述", "http://h/t.png");
		assertEquals("标题", ShareAction.getLastOpened().getText());
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
		m.share("image", "http://h/i.png", "图", "钢价", "", null);
		// An empty thumb falls back to the default logo image.
		media(UMImage.class, "http://h/i.png", "钢价", "图", "https://wap.example/app/new-icon/logo.png");
		m.shareUrl("http://h/b.html", "d", "t", "http://h/t2.png", null);
		media(UMWeb.class, "http://h/b.html", "t", "d", "http://h/t2.png");
		m.shareWeb("http://h/c.html", "d", " ", null); // blank title: the slogan
		media(UMWeb.class, "http://h/c.html", "最新钢铁资讯、钢铁报价，尽在晨光App,", "d", "https://wap.example/app/new-icon/logo.png");
		m.share("text", "", "", "", "", null); // nothing to share
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleBarOnSupportActionBar() {
		WXTitleBar m = module("titleBar");
		ActionBar bar = a.getSupportActionBar();
		// setTitle writes to the support action bar; setStyle colours the toolbar background and
		// its title view, and accepts both #f00 and #00ff00 hex forms.
		m.setTitle("行情");
		assertEquals("行情", bar.getTitle());
		JSONObject style = new JSONObject();
		style.put("backgroundColor", "#f00");
		style.put("foregroundColor", "#00ff00");
		m.setStyle(style);
		Toolbar t = (Toolbar) a.findViewById(R.id.toolbar);
		assertEquals(Color.RED, ((ColorDrawable) t.getBackground()).getColor());
		TextView title = null;
		// The title is looked up as the toolbar's TextView child; if there were several, the last
		// one found would be checked.
		for (int k = 0; k < t.getChildCount(); k++)
			if (t.getChildAt(k) instanceof TextView)
				title = (TextView) t.getChildAt(k);
		assertEquals("行情", title.getText().toString());
		assertEquals(Color.GREEN, title.getCurrentTextColor());
		// showTitleBar takes the strings "false" and "true"; hiding affects both the action bar
		// and the toolbar view.
		m.showTitleBar("false");
		assertFalse(bar.isShowing());
		assertEquals(View.GONE, t.getVisibility());
		m.showTitleBar("true");
		assertTrue(bar.isShowing());
	}

	@Test
	public void pushCallsAnswerThroughPushService() {
		AliPushModule m = module("aliPush");
		CloudPushServiceImpl push = (CloudPushServiceImpl) PushServiceFactory.getCloudPushService();
		m.addAlias("a1", got::add);
		m.bindAccount("laowang", got::add);
		m.bindTag(1, new String[] {"steel"}, null, got::add);
		m.turnOffPushChannel(got::add);
		m.checkPushChannelStatus(got::add);
		// The four numbers are stored in the push service exactly as given, in argument order.
		m.setDoNotDisturb(22, 0, 7, 30, got::add);
		assertTrue(push.getAliases().contains("a1") && push.getTags().contains("steel"));
		assertEquals("laowang", push.getAccount());
		assertFalse(push.isChannelOn());
		assertArrayEquals(new int[] {22, 0, 7, 30}, push.getDoNotDisturb());
		m.removeAlias("a1", got::add);
		m.unbindAccount(got::add);
		m.unbindTag(1, new String[] {"steel"}, null, got::add);
		m.turnOnPushChannel(got::add);
		m.closeDoNotDisturbMode();
		assertFalse(push.getAliases().contains("a1") || push.getTags().contains("steel"));
		assertTrue(push.getAccount() == null && push.isChannelOn() && push.getDoNotDisturb() == null);
		// Each callback call answers the same result map, except checkPushChannelStatus, whose msg
		// is "off" after the channel was turned off; closeDoNotDisturbMode takes no callback, so
		// eleven calls give ten answers.
		Map<String, String> ok = map("result", "ture", "msg", "success");
		assertEquals(Arrays.asList(ok, ok, ok, ok, map("result", "ture", "msg", "off"), ok, ok, ok, ok, ok), got);
	}

	@Test
	public void pushDeviceIdSnAndFeedback() {
		AliPushModule m = module("aliPush");
		String id = PushServiceFactory.getCloudPushService().getDeviceId();
		m.getDeviceID(got::add);
		m.getDeviceSN(got::add);
		// getDeviceSN sends the device id to the server asynchronously, and the server then holds
		// "4" for that id.
		TestBackend.waitFor(() -> server.getDevices().containsKey(id));
		assertEquals("4", server.getDevices().get(id));
		m.getDeviceSN(got::add); // now from the store
		// All three answers are the push service's device id: getDeviceID, and getDeviceSN before
		// and after the id was stored.
		assertEquals(Arrays.asList(id, id, id), got);
		// The count is read first so that openFeadback is checked as exactly one more open,
		// whatever earlier tests did.
		int opened = FeedbackAPI.getOpenCount();
		m.openFeadback(null);
		assertEquals(opened + 1, FeedbackAPI.getOpenCount());
	}

	/** Opens the Weex page and makes the module registered under name for its instance. */
	@SuppressWarnings("unchecked")
	private <T extends WXModule> T module(String name) {
		// A fresh page per call, with the main looper idled so its Weex instance exists before it
		// is copied into the module.
		a = Robolectric.buildActivity(WXPageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The module's no-argument constructor runs by reflection, and mWXSDKInstance is set
		// before any module method is called.
		WXModule m = ReflectionHelpers.callConstructor(WXSDKEngine.getModuleClass(name));
		m.mWXSDKInstance = ReflectionHelpers.getField(a, "wxInstance");
		return (T) m;
	}

	/** Checks the media of the last opened share. */
	private static void media(Class<?> type, String url, String title, String description, String thumb) {
		// Reads the media of the last opened share action and fails on a different media class
		// before it compares the fields.
		BaseMediaObject o = ShareAction.getLastOpened().getMedia();
		assertEquals(type, o.getClass());
		assertEquals(Arrays.asList(url, title, description, thumb),
				Arrays.asList(o.toUrl(), o.getTitle(), o.getDescription(), o.getThumbImage().toUrl()));
	}

	private static Map<String, String> map(String... kv) {
		// Builds a map from alternating key/value arguments: an odd count throws on the missing
		// value, and a repeated key keeps its last value.
		Map<String, String> m = new HashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put(kv[k], kv[k + 1]);
		return m;
	}
}
