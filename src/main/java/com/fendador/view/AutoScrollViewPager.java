/*
 * Self-advancing pager. A main-thread Handler reposts a single Runnable that steps the current
 * item and schedules itself again, so only one chain of posts runs at a time. startAutoScroll arms
 * the chain, touch dispatch pauses and resumes it, and window detach and attach cancel it and
 * re-arm it according to the isAutoScroll flag.
 */
package com.fendador.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval and back to the first after the last.
 * A touch pauses it until the finger lifts; leaving the window stops it until it comes back.
 */
public class AutoScrollViewPager extends ViewPager {

	/** Border mode 2: a swipe past the first or last page goes to the parent (e.g. the channel pager). */
	private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long interval = 1500;
	private int slideBorderMode;
	/**
	 * Set by startAutoScroll and never cleared, so once started, the pager restarts itself every
	 * time it is attached.
	 */
	private boolean isAutoScroll;
	/**
	 * True only between a DOWN that paused scrolling and the matching UP or CANCEL, so a touch
	 * never starts a pager that was not running.
	 */
	private boolean isStoppedByTouch;
	/**
	 * X of the last DOWN, used to tell which way the finger moves at the first or last page.
	 */
	private float downX;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With zero or one page there is nothing to step to, but the task still reposts
			// itself, so stepping begins once pages arrive.
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				// Wraps around: with 3 pages, from item 2 next is 3, which is not below 3, so the
				// pager goes back to 0.
				setCurrentItem(next < adapter.getCount() ? next : 0, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing the pending task first keeps only one chain alive, so repeated starts do not
		// speed up paging.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			if (isAutoScroll) {
				isStoppedByTouch = true;
				handler.removeCallbacks(scrollTask);
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
			isStoppedByTouch = false;
			startAutoScroll();
		}
		// On the first page moving right of downX, or on the last page moving left of it, the
		// parent is allowed to intercept again so it can take the gesture.
		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null && getParent() != null) {
			int item = getCurrentItem();
			if ((item == 0 && ev.getX() > downX) || (item == getAdapter().getCount() - 1 && ev.getX() < downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so nothing is posted while the view is detached; isAutoScroll stays set
		// for reattachment.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
