/*
 * Checks how WXPageActivity chooses and loads a Weex bundle. It can come from a _wx_tpl query
 * parameter, from a wxpage: URL fetched over https, or from a bundleUrl extra, which wins over the
 * intent data; with none of these the default asset is used. Remote bundles are real files
 * uploaded once to the test backend by bundle() and cached in bundleUrl, while missing() gives a
 * URL that answers 404. The page's private wxInstance is read by reflection to compare template
 * text and bundle URL. The progress view's visibility shows whether loading succeeded (INVISIBLE)
 * or failed (GONE).
 */
package com.fendador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fendador.TestBackend;
import com.fendador.api.BaoChunApi;
import com.fendador.app.config.DefaultUrlProvider;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXFileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Weex page: which bundle it loads for each start, and what it shows when loading or rendering fails. */
@RunWith(RobolectricTestRunner.class)
public class WXPageActivityTest {
	/**
	 * A minimal Vue bundle; tests compare the instance's template with this exact text to show the
	 * uploaded file is what was rendered.
	 */
	private static final String BUNDLE = "// { \"framework\": \"Vue\" }\nnew Vue({ el: '#root' })\n";
	/** The bundle on the server, uploaded once. */
	private static String bundleUrl;

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Test
	public void httpBundleIsDownloadedWithTplFirst() throws Exception {
		String url = bundle();
		// The data URL itself answers 404, so a passing test shows the decoded _wx_tpl URL was
		// downloaded instead and recorded as the bundle URL.
		WXPageActivity a = open(new Intent().setData(Uri.parse(missing() + "?_wx_tpl=" + Uri.encode(url))));
		TestBackend.waitFor(() -> progress(a) != View.VISIBLE);
		assertEquals(View.INVISIBLE, progress(a));
		assertEquals(BUNDLE, instance(a).getTemplate());
		assertEquals(url, instance(a).getBundleUrl());
	}

	@Test
	public void wxpageUrlIsFetchedOverHttps() throws Exception {
		String url = bundle();
		// Only the scheme is swapped, and the instance must record the original https URL as its
		// bundle URL.
		WXPageActivity a = open(new Intent().setData(Uri.parse(url.replace("https:", "wxpage:"))));
		TestBackend.waitFor(() -> progress(a) != View.VISIBLE);
		assertEquals(BUNDLE, instance(a).getTemplate());
		assertEquals(url, instance(a).getBundleUrl());
	}

	/** The default page is a file URL: this is also the file URL path (an asset-relative path). */
	@Test
	public void noUrlRendersDefaultFileAsset() {
		WXPageActivity a = open(new Intent());
		// The default URL is a file URL, yet the template is the asset text, and rendering adds
		// exactly one child view to the container.
		assertEquals(DefaultUrlProvider.getDefaultUrl(), instance(a).getBundleUrl());
		assertEquals(WXFileUtils.loadAsset("index.js", a), instance(a).getTemplate());
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void bundleUrlExtraWinsOverData() throws Exception {
		String url = bundle();
		// The data points at a file bundle, but the template must equal the uploaded one from the
		// extra.
		WXPageActivity a = open(new Intent().setData(Uri.parse("file:///index.js")).putExtra("bundleUrl", url));
		TestBackend.waitFor(() -> progress(a) != View.VISIBLE);
		assertEquals(BUNDLE, instance(a).getTemplate());
	}

	@Test
	public void failedDownloadShowsNetworkError() {
		WXPageActivity a = open(new Intent().setData(Uri.parse(missing())));
		// A 404 leaves the progress view GONE rather than INVISIBLE and shows the network error
		// toast.
		TestBackend.waitFor(() -> progress(a) != View.VISIBLE);
		assertEquals(View.GONE, progress(a));
		assertEquals("network error!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reloadBroadcastRendersAgain() {
		WXPageActivity a = open(new Intent());
		WXSDKInstance first = instance(a);
		a.sendBroadcast(new Intent(WXSDKInstance.ACTION_INSTANCE_RELOAD));
		// The reload broadcast is handled on the main looper, so the test idles it before checking
		// that wxInstance was replaced by a new instance with the same template.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, instance(a));
		assertEquals(first.getTemplate(), instance(a).getTemplate());
	}

	@Test
	public void renderExceptionShowsDialogOrToast() {
		WXPageActivity a = open(new Intent());
		// The error code is split at '|': code type 1 brings up the downgrade dialog, with type,
		// code and info on separate lines, while type 2 only shows a toast with the whole code and
		// hides the progress view.
		a.onException(instance(a), "1|404", "no bundle");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Downgrade success", shadowOf(d).getTitle().toString());
		assertEquals("codeType:1\n errCode:404\n ErrorInfo:no bundle", shadowOf(d).getMessage().toString());
		a.onException(instance(a), "2|500", "bad js");
		assertEquals("errCode:2|500 Render ERROR:bad js", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, progress(a));
	}

	private static WXPageActivity open(Intent i) {
		WXPageActivity a = Robolectric.buildActivity(WXPageActivity.class, i).setup().get();
		// Idling the main looper runs the work posted during setup before the test looks at the
		// activity; for the default asset the render is already done by then.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static WXSDKInstance instance(WXPageActivity a) {
		// Read anew on every call, because a reload replaces the field with a new instance.
		return ReflectionHelpers.getField(a, "wxInstance");
	}

	private static int progress(WXPageActivity a) {
		return a.findViewById(R.id.progress).getVisibility();
	}

	/** A URL on the server that answers 404. */
	private static String missing() {
		return BaoChunApi.getApiUrl() + "/files/none.js";
	}

	/** Uploads the bundle once (the upload needs a login) and returns its URL on the server. */
	private static String bundle() throws Exception {
		// The upload needs a login, and it is logged out again right away so later tests don't
		// start logged in; the static field keeps the URL for the rest of this class's tests.
		if (bundleUrl == null) {
			TestBackend.loginAs("laowang", "123456");
			// The bundle is written as UTF-8 to a file in the cache dir, and upLoadFile sends that
			// file.
			File f = new File(AppContext.getInstance().getCacheDir(), "page.js");
			Files.write(f.toPath(), BUNDLE.getBytes(StandardCharsets.UTF_8));
			bundleUrl = TestBackend.call(h -> BaoChunApi.upLoadFile(f, h)).getString("url");
			AppContext.getInstance().logout();
		}
		return bundleUrl;
	}
}
