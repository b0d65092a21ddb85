/*
 * Calls the push receiver's and the message service's callbacks directly, with the arguments the
 * push SDK would pass, then checks the notification that is posted and the intent that opens the
 * Weex page. posted() looks up a notification by id and checks channel 666666 and the fixed title
 * and text. page() checks that an intent starts WXPageActivity in a new task, either with the
 * given bundleUrl or with no extras and no data at all. The WeChat callback activities are found
 * through the manifest, under the package name plus .wxapi.
 */
package com.fendador.app.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.fendador.TestBackend;
import com.fendador.app.R;
import com.fendador.app.WXPageActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push handlers, driven as the push SDK drives them, and the WeChat callback screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/**
	 * The Robolectric application, used as the context for the receiver and for reading started
	 * activities and posted notifications.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void notificationShowsPushAndTapOpensWhatHandlePushDataOpens() {
		Map<String, String> extras = new HashMap<>();
		// The id extra becomes the notification id that posted(7) looks up, and bundleUrl is
		// copied into both the notification's extras and its content intent.
		extras.put("_ALIYUN_NOTIFICATION_ID_", "7");
		extras.put("bundleUrl", "file:///index.js");
		new AliReceiver().onNotification(app, "螺纹钢涨价", "今日上涨30元", extras);
		Notification n = posted(7);
		assertEquals("file:///index.js", n.extras.getString("bundleUrl"));
		// The pending intent's saved intent is what a tap on the notification would start.
		page(shadowOf(n.contentIntent).getSavedIntent(), "file:///index.js");

		// the service does the same; without an id the notification is number 11
		AliMsgService service = Robolectric.buildService(AliMsgService.class).create().get();
		service.onNotification(service, "螺纹钢涨价", "今日上涨30元", new HashMap<>());
		// An empty extras map gives a content intent with no bundleUrl, no extras and no data.
		page(shadowOf(posted(11).contentIntent).getSavedIntent(), null);
	}

	@Test
	public void openedPushOpensItsPageOrTheDefaultPage() {
		// An opened push gets its extras as a JSON string, and the bundleUrl in it becomes the
		// started page's extra.
		new AliReceiver().onNotificationOpened(app, "t", "s", "{\"bundleUrl\":\"file:///other.js\"}");
		page(shadowOf(app).getNextStartedActivity(), "file:///other.js");

		AliMsgService service = Robolectric.buildService(AliMsgService.class).create().get();
		// JSON without bundleUrl gives a bare intent, which the page answers with its default
		// page.
		service.onNotificationClickedWithNoAction(service, "t", "s", "{\"type\":1}");
		Intent intent = shadowOf(app).getNextStartedActivity();
		page(intent, null);
		// Starting that same intent shows the bare intent is enough to render the default page.
		Activity shown = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the default page's bundle (asset index.js) rendered into the page
		assertEquals(1, ((ViewGroup) shown.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void weChatCallbacksAreDeclaredAndFinish() throws Exception {
		for (String name : new String[] {"WXEntryActivity", "WXPayEntryActivity"}) {
			ComponentName c = new ComponentName(app, app.getPackageName() + ".wxapi." + name);
			// Each callback activity must be exported in the manifest, and it finishes itself as
			// soon as setup is done.
			assertTrue(app.getPackageManager().getActivityInfo(c, 0).exported);
			Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
			assertTrue(Robolectric.buildActivity(cls, new Intent().setComponent(c)).setup().get().isFinishing());
		}
	}

	/** The notification posted under id on channel 666666 with the push's title and summary. */
	private Notification posted(int id) {
		// getNotification returns the notification posted under that id; title and text are the
		// same fixed strings in every test here.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
		assertEquals("666666", n.getChannelId());
		assertEquals("螺纹钢涨价", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今日上涨30元", n.extras.getString(Notification.EXTRA_TEXT));
		return n;
	}

	/** WXPageActivity in a new task with the push's bundleUrl, or with nothing so that it shows the default page. */
	private void page(Intent intent, String bundleUrl) {
		assertEquals(WXPageActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(bundleUrl, intent.getStringExtra("bundleUrl"));
		// No bundleUrl means the intent carries nothing at all: null extras and null data, not
		// only a missing key.
		if (bundleUrl == null) {
			assertNull(intent.getExtras());
			assertNull(intent.getData());
		}
	}
}
