package com.fendador.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendador.TestBackend;
import com.fendador.activity.MainActivity;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.widget_listview.XListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@After
	public void logout() {
		AppContext.getInstance().logout();
	}

	@Test
	public void explore() {
		TestBackend.loginAs("laowang", "123456");
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestBackend.waitFor(() -> page(a, NewsHomeFragment.class) != null && list(page(a, NewsHomeFragment.class)).getCount() > 3);
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			System.out.println("FRAG " + f + " visible=" + f.getUserVisibleHint());
		XListView l = list(page(a, NewsHomeFragment.class));
		System.out.println("count " + l.getCount() + " lastVisible " + l.getLastVisiblePosition() + " h=" + l.getHeight());
		for (int i = 0; i < l.getChildCount(); i++)
			dump(l.getChildAt(i), "  ");
		l.smoothScrollToPosition(l.getCount() - 1);
		TestBackend.waitFor(() -> false);
		System.out.println("count " + l.getCount() + " lastVisible " + l.getLastVisiblePosition() + " h=" + l.getHeight());
		for (int i = 0; i < l.getChildCount(); i++)
			dump(l.getChildAt(i), "  ");
	}

	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null ? " img " + ((android.widget.ImageView) v).getDrawable().getIntrinsicWidth() + "x" + ((android.widget.ImageView) v).getDrawable().getIntrinsicHeight() : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	static <T extends Fragment> T page(FragmentActivity a, Class<T> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f) && f.getView() != null)
				return c.cast(f);
		return null;
	}

	static XListView list(Fragment f) {
		return (XListView) f.getView().findViewById(R.id.pager_newsListView);
	}
}
