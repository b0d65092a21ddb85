/*
 * Creates the bc-chart component from the class Weex has registered for that tag, using the
 * engine's constructor signature, and follows what its WebView loads. The WebView first loads the
 * chart asset page. Options and line data given before that page finishes are held back; once
 * onPageFinished runs, the line data goes out as a javascript: URL, and later calls load at once.
 * The instance collects a finish event each time, three by the end.
 */
package com.fendador.app.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fendador.app.WXPageActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The bc-chart component on the Weex page, made as the engine makes it. */
@RunWith(RobolectricTestRunner.class)
public class LineChartViewTest {

	@Test
	public void drawsOnceThePageHasFinished() throws Exception {
		WXPageActivity a = Robolectric.buildActivity(WXPageActivity.class).setup().get();
		WXSDKInstance instance = new WXSDKInstance(a);
		LineChartView chart = (LineChartView) WXSDKEngine.getComponentClass("bc-chart")
				.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
				.newInstance(instance, null, new BasicComponentData());
		WebView view = (WebView) chart.getHostView();
		ShadowWebView web = shadowOf(view);
		assertEquals("file:///android_asset/bc-chart.html", web.getLastLoadedUrl());
		// before the page has loaded, both wait
		chart.setOptions("{series:[{data:[3500,3521]}]}");
		// The four strings are x labels, y values, a third value and an empty fourth; the empty
		// one appears as 0 in the script, giving setLineOption(['9-1','9-2'],[3500,3521],3400,0).
		chart.reload(new String[] {"['9-1','9-2']", "[3500,3521]", "3400", ""});
		assertEquals("file:///android_asset/bc-chart.html", web.getLastLoadedUrl());
		assertTrue(instance.getFiredEvents().isEmpty());
		// The client's onPageFinished is called by hand to play the WebView's part; the held line
		// data is the last URL it leaves loaded.
		web.getWebViewClient().onPageFinished(view, "file:///android_asset/bc-chart.html"); // as the WebView does
		assertEquals("javascript:setLineOption(['9-1','9-2'],[3500,3521],3400,0)", web.getLastLoadedUrl());
		chart.setOptions("{series:[{data:[1]}]}");
		// Once the page is ready, setOptions loads at once, with the options wrapped in
		// setOption(...).
		assertEquals("javascript:setOption({series:[{data:[1]}]})", web.getLastLoadedUrl());
		assertEquals(Arrays.asList("finish", "finish", "finish"), instance.getFiredEvents());
	}
}
