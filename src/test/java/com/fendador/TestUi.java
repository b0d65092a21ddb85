/*
 * Static helpers the UI tests use to build the main screen, fill and read views, drive lists and
 * fragments, and fake device state under Robolectric. Most actions end by idling the main looper
 * so posted work runs before the test reads the screen. The network and storage helpers change
 * shadows of system services and register a media provider, and that state lasts for the rest of
 * the test.
 */
package com.fendador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendador.activity.MainActivity;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.widget_listview.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper (not a test): the screens and the device as the tests drive and read them. */
public final class TestUi {

	/** Runs what the app posted (openActivity posts its start). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the app posted and lets the given milliseconds pass. */
	public static void idle(long millis) {
		// Unlike idle(), this also runs delayed posts whose time falls within the advance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static FragmentActivity main() {
		// setup() drives create, start and resume; idle() then runs what those steps posted.
		FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Sets the text directly, so no key events are sent, but text watchers still fire.
	 */
	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Fills the login form with username and password and taps its button. */
	public static void submitLogin(Activity login, String username, String password) {
		type(login, R.id.login_account, username);
		type(login, R.id.login_password, password);
		// performClick runs the button's handler at once; any async work it starts needs a later
		// wait.
		login.findViewById(R.id.login_btn).performClick();
	}

	public static String text(Object parent, int id) {
		// parent must be an Activity or a View, and the view at id must be a TextView, or a
		// ClassCastException follows.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The text of the app's own toast (AppUtils.showMyToast puts it in toast_txt), or null when there is none. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast was shown, when the toast has no custom view, or when that view has
		// no toast_txt, so plain text toasts read as null.
		TextView v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_txt);
		return v == null ? null : v.getText().toString();
	}

	/**
	 * The active network saved when the network is turned off, and restored when it is turned on.
	 */
	private static NetworkInfo connected;

	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is saved only when turning off, so network(false) must come before
		// network(true) to bring the original network back.
		if (!on)
			connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	/** The activity's fragments and the pages they hold. */
	public static List<Fragment> fragments(FragmentActivity a) {
		// Top-level fragments come first, then one level of their children, such as a tab
		// fragment's pager pages; deeper descendants are not included.
		List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			all.addAll(f.getChildFragmentManager().getFragments());
		return all;
	}

	/** The fragment's view is destroyed and made again, as when its host takes it down and back. */
	public static void recreateView(FragmentActivity a, String tag) {
		recreateView(a.getSupportFragmentManager().findFragmentByTag(tag));
	}

	/** The same for any fragment, a pager's page included, in the manager that holds it. */
	public static void recreateView(Fragment f) {
		// Detach then attach, each committed at once, destroys and rebuilds the view while the
		// fragment instance and its fields stay.
		f.getFragmentManager().beginTransaction().detach(f).commitNow();
		f.getFragmentManager().beginTransaction().attach(f).commitNow();
	}

	/** The page the user sees, once its view is there. */
	public static <T extends Fragment> T visible(FragmentActivity a, Class<T> c) {
		for (Fragment f : fragments(a))
			if (c.isInstance(f) && f.getUserVisibleHint() && f.getView() != null)
				return c.cast(f);
		return null;
	}

	/** The list of the visible page of class c, once it holds count rows (header included). */
	public static ListView list(FragmentActivity a, Class<? extends Fragment> c, int id, int count) {
		// Polls until the page exists and its list's count, headers and footers included, equals
		// count; if time runs out, the assert then fails.
		TestBackend.waitFor(() -> visible(a, c) != null
				&& ((ListView) visible(a, c).getView().findViewById(id)).getCount() == count);
		ListView l = (ListView) visible(a, c).getView().findViewById(id);
		assertEquals(count, l.getCount());
		return l;
	}

	/** The rows of the list, header and footer left out. */
	public static int rows(ListView l) {
		// For example, 12 entries with one header and one footer give 10.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	public static View row(ListView l, int position) {
		// Selecting scrolls the row into view so that the child index, position minus the first
		// visible position, finds it.
		l.setSelection(position);
		idle();
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	/** Taps a row (a second tap within 1.5 s would be dropped) and returns the screen it starts. */
	public static Intent click(Activity a, ListView l, int position) throws InterruptedException {
		// Waits 1.6 s of real time first, longer than that gap.
		Thread.sleep(1600);
		// The position is passed as both position and id.
		l.performItemClick(row(l, position), position, position);
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Scrolling comes to rest with the last row shown. */
	public static void scrollToEnd(ListView l) {
		// The cast holds only for lists that are their own scroll listener, as XListView is; a
		// fling followed by idle reaches the page's listener as at the end of a real scroll.
		row(l, l.getCount() - 1);
		((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from the top and lets go. */
	public static void pull(ListView l) {
		row(l, 0);
		long t = SystemClock.uptimeMillis();
		// Calls onTouchEvent directly, skipping interception. A 390 px drag in one move grows an
		// XListView header by about 390 / 1.8 = 216 px, and the lift then decides whether a
		// refresh starts.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Two refreshes of a page before its first answer, then time for both answers to come in. */
	public static void refreshTwice(XListView.IXListViewListener page) throws InterruptedException {
		page.onRefresh();
		page.onRefresh();
		// Sleeps without idling the main looper, so anything the answers post there is still
		// pending afterwards.
		Thread.sleep(1000);
	}

	public static String tabs(View indicator) {
		// Expects the indicator's first child to be a strip of TextView tabs; the result reads
		// like [A, B].
		ViewGroup strip = (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++)
			s.append(i == 0 ? "[" : ", ").append(((TextView) strip.getChildAt(i)).getText());
		return s.append("]").toString();
	}

	/** A device with its shared storage mounted and a media store, which scans the camera's file:// output Uri. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Media under the media store's authority, so calls to that authority reach the
		// class below.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * The media store's scan_file call only: Android makes it when a camera intent's file:// output Uri leaves an
	 * app (target SDK < 30), and it turns the file into a media item.
	 */
	public static class Media extends ContentProvider {
		public static final Uri ITEM = Uri.parse("content://media/external/images/media/1");
		/**
		 * The arg of the last call, static so tests can read it afterwards.
		 */
		public static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every method name gets the same answer: ITEM under EXTRA_STREAM.
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, ITEM);
			return b;
		}

		@Override
		public boolean onCreate() {
			// Every other operation answers null, 0 or true without doing anything.
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
