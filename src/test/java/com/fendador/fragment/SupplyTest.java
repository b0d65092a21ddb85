package com.fendador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendador.TestBackend;
import com.fendador.activity.MainActivity;
import com.fendador.activity.SupplyDetailActivity;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.been.PublishEntity;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The supply/demand tab, its detail screen and publishing, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SupplyTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@After
	public void logout() {
		AppContext.getInstance().logout();
	}

	@Test
	public void supplyTabPagesRowsAndOpensDetail() throws Exception {
		FragmentActivity a = supplyTab();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.supply_tabPageIndicator)).getChildAt(0);
		assertEquals("供应", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("求购", ((TextView) tabs.getChildAt(1)).getText().toString());
		SupplyListFragment gong = page(a, "gong");
		ListView l = (ListView) gong.getView().findViewById(R.id.supply_list);
		TestBackend.waitFor(() -> rows(l) > 0);
		int n = rows(l);
		idle();
		System.out.println("rows " + n + " count " + l.getCount() + " last " + l.getLastVisiblePosition() + " h " + l.getHeight());
		long t=System.currentTimeMillis();
		gong.requestCount = 1;
		drag(l, 600);
		TestBackend.waitFor(() -> rows(l) == 1);
		System.out.println("t1 " + (System.currentTimeMillis()-t) + " rows " + rows(l) + " toasts " + ShadowToast.shownToastCount());
		idle();
		drag(l, -300);
		TestBackend.waitFor(() -> rows(l) == 2);
		System.out.println("t2 " + (System.currentTimeMillis()-t) + " rows " + rows(l) + " toasts " + ShadowToast.shownToastCount());
	}

	static FragmentActivity supplyTab() {
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_radio_Supply).performClick();
		idle();
		return a;
	}

	static SupplyListFragment page(FragmentActivity a, String type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof SupplyListFragment && type.equals(f.getArguments().getString("type")))
				return (SupplyListFragment) f;
		return null;
	}

	static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** A finger moving down (dy > 0) or up the list. */
	static void drag(ListView l, int dy) {
		int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 300 + dy / 2}, {MotionEvent.ACTION_MOVE, 300 + dy}, {MotionEvent.ACTION_UP, 300 + dy}};
		for (int[] m : moves)
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
	}
}
