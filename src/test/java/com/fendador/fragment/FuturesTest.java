/*
 * Checks MainActivity's futures tab. futuresTab opens the tab and waits for the SHFE quotes. list
 * finds a market's ListView through the FutureListFragment whose CODE argument names that market,
 * and quotes flattens each drawn row into one string that can be compared. Rows are read back
 * through the adapter's getView, so the text and colours checked are what the list would draw. No
 * login is made: the backend is only started once for the class.
 */
package com.fendador.fragment;

import static com.fendador.TestUi.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendador.TestBackend;
import com.fendador.TestUi;
import com.fendador.activity.FutureDetailActivity;
import com.fendador.activity.MainActivity;
import com.fendador.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The futures tab: one tab per market, quotes coloured by their rise, a quote opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class FuturesTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Test
	public void marketTabsListQuotesWithRiseColours() throws InterruptedException {
		FragmentActivity a = futuresTab();
		// The indicator holds its tabs inside its first child, so the tab views are that child's
		// children.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.future_indicator)).getChildAt(0);
		assertEquals("上期所 大商所 郑商所", text(tabs.getChildAt(0)) + " " + text(tabs.getChildAt(1)) + " " + text(tabs.getChildAt(2)));
		// Each expected rise equals (price - open) / open as a percentage rounded to two places:
		// (3521 - 3500) / 3500 gives 0.6, and (3662 - 3680) / 3680 gives -0.49. A rise above zero
		// is drawn ff6600 and one below zero 6aa84f.
		assertEquals("螺纹钢2410 3500.0 3521.0 0.6 ff6600, 热卷2410 3680.0 3662.0 -0.49 6aa84f", quotes(list(a, "SHFE")));
		TestUi.refreshTwice(TestUi.visible(a, FutureListFragment.class));
		// After two refreshes in a row the SHFE list must settle back at its two quotes.
		TestBackend.until(() -> TestUi.rows(list(a, "SHFE")) == 2);
		tabs.getChildAt(1).performClick();
		idle(500);
		assertEquals("铁矿石2409 820.0 828.5 1.04 ff6600, 焦炭2409 2100.0 2088.0 -0.57 6aa84f", quotes(list(a, "DCE")));
	}

	@Test
	public void quoteOpensFutureDetail() throws InterruptedException {
		FragmentActivity a = futuresTab();
		ListView l = list(a, "SHFE");
		TestBackend.waitFor(() -> l.getCount() > 1);
		Thread.sleep(1600); // AppUtils drops a tap within 1.5 s of the last one
		// Position 2 is the second quote, because position 0 holds no quote. Its code and the
		// market's tab name must travel as extras.
		l.performItemClick(l.getAdapter().getView(2, null, l), 2, 2);
		idle(500);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Activities started earlier are skipped until the detail screen's intent turns up.
		while (!i.getComponent().getClassName().equals(FutureDetailActivity.class.getName()))
			i = shadowOf(a).getNextStartedActivity();
		assertEquals("hc2410", i.getStringExtra("code"));
		assertEquals("上期所", i.getStringExtra("name"));
	}

	@Test
	public void recreatedViewShowsQuotesAgain() {
		FragmentActivity a = futuresTab();
		TestUi.recreateView(a, FuturesFragment.class.getName());
		TestBackend.until(() -> list(a, "SHFE").isShown());
		assertEquals("螺纹钢2410 3500.0 3521.0 0.6 ff6600, 热卷2410 3680.0 3662.0 -0.49 6aa84f", quotes(list(a, "SHFE")));
	}

	private static FragmentActivity futuresTab() {
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_radio_Futures).performClick();
		// list returns null until the SHFE fragment exists, so the null check must come before
		// counting rows.
		TestBackend.waitFor(() -> list(a, "SHFE") != null && TestUi.rows(list(a, "SHFE")) > 0); // quotes in
		idle(500);
		return a;
	}

	private static ListView list(FragmentActivity a, String market) {
		// Fragments of other types, or with another CODE argument, are skipped. Null means that
		// market's page is not attached yet.
		for (Fragment f : TestUi.fragments(a))
			if (f instanceof FutureListFragment && market.equals(f.getArguments().getString(FutureListFragment.CODE)))
				return f.getView().findViewById(R.id.future_xlistView);
		return null;
	}

	/** Each row as the list draws it: name, open, price, rise and the rise's colour. */
	private static String quotes(ListView l) {
		TestBackend.waitFor(() -> l.getCount() > 1);
		StringBuilder b = new StringBuilder();
		// Starts at 1 to skip the row that holds no quote. The wait above makes sure at least one
		// quote is there.
		for (int i = 1; i < l.getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView rise = v.findViewById(R.id.future_item_rise);
			b.append(i > 1 ? ", " : "").append(text(v.findViewById(R.id.future_item_name))).append(' ')
					.append(text(v.findViewById(R.id.future_item_open))).append(' ')
					.append(text(v.findViewById(R.id.future_item_price))).append(' ').append(text(rise)).append(' ')
					.append(Integer.toHexString(rise.getCurrentTextColor() & 0xffffff));
		}
		return b.toString();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
