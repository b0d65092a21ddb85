/*
 * Touch moves change the header container's layout height or the footer's bottom padding. On lift,
 * those sizes decide whether refresh or load-more starts, and ValueAnimators bring them back, one
 * per row, cancelling any still running. The pullRefreshing and pullLoading flags keep the
 * listener from firing twice until stopRefresh or stopLoadMore clears them. The header container's
 * height is the single state that shows how far the list is pulled.
 */
package com.fendador.widget_listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendador.app.R;

/**
 * A ListView with pull-down-to-refresh through a header row and, when enabled, pull-up (or tap)
 * to load more through a footer row. It listens to its own scrolling and passes every scroll event
 * on to the listener given to setOnScrollListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Drag resistance: the header grows by the finger's move divided by this. */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Milliseconds for the header and footer to animate back.
	 */
	private static final int SCROLL_DURATION = 300;

	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;
	/**
	 * Raw Y of the previous event. -1 means no gesture is tracked; it is reset on any action other
	 * than DOWN or MOVE.
	 */
	private float lastY = -1;

	private View header;
	/**
	 * Its layout height is the live pull distance, 0 when closed.
	 */
	private View headerContainer;
	private View headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/** Full height of the header's content; pulling past it and letting go refreshes. */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	/**
	 * Set on a release past headerHeight and cleared by stopRefresh; while it is set, no further
	 * refresh fires.
	 */
	private boolean pullRefreshing;
	private ValueAnimator headerAnimator;

	private View footer;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or by disabling load; while set, it blocks
	 * repeat loads from both tap and pull.
	 */
	private boolean pullLoading;
	private ValueAnimator footerAnimator;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls the superclass so the list itself receives scroll callbacks; the override below
		// only stores the caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with this list as parent only to get layout params; addHeaderView attaches the
		// row.
		header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContainer = header.findViewById(R.id.xlistview_header_container);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.widget_xlistview_header_height);
		addHeaderView(header);

		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progress);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pullLoading) {
					startLoadMore();
				}
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE keeps the content's space in layout; once disabled, move handling also stops
		// growing the header.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** The footer row is in the list only while pull-to-load is on. */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			pullLoading = false;
			removeFooterView(footer);
		} else if (getFooterViewsCount() == 0) {
			showFooter(R.string.widget_xlistview_footer_normal, false);
			addFooterView(footer);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			showHeader(R.string.widget_xlistview_header_normal, false);
			// Closes the header once the refresh ends; does nothing if no refresh was running.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			showFooter(R.string.widget_xlistview_footer_normal, false);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.widget_xlistview_time, time));
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than passed to the superclass, so this list stays the registered scroll
		// listener.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta since the previous event: a move from 100 to 136 gives 36, which grows the
			// header by 36 / 1.8 = 20 px.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header is pulled only when the list is at its top. Once the header is open,
			// moves in either direction resize it, so pushing up closes it before the list
			// scrolls.
			if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RATIO));
				if (!pullRefreshing) {
					showHeader(getHeaderHeight() > headerHeight ? R.string.widget_xlistview_header_ready
							: R.string.widget_xlistview_header_normal, false);
				}
				// Keeps the header row pinned at the top while it grows.
				setSelection(0);
				invokeOnScrolling();
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (footer.getPaddingBottom() > 0 || deltaY < 0)) {
				// Dragging up (a negative delta) adds padding under the footer; the same
				// headerHeight threshold decides between the ready and normal hints.
				setFooterPadding((int) (footer.getPaddingBottom() - deltaY / OFFSET_RATIO));
				if (!pullLoading) {
					showFooter(footer.getPaddingBottom() > headerHeight ? R.string.widget_xlistview_footer_ready
							: R.string.widget_xlistview_footer_normal, false);
				}
				invokeOnScrolling();
			}
			break;
		default: // up or cancel
			lastY = -1;
			// A refresh fires only if the header was pulled taller than its content; otherwise the
			// header just animates closed. While refreshing, resetHeaderHeight leaves the header
			// at content height.
			if (getHeaderHeight() > 0) {
				if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > headerHeight) {
					pullRefreshing = true;
					showHeader(R.string.widget_xlistview_header_loading, true);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (footer.getPaddingBottom() > 0) {
				if (enablePullLoad && !pullLoading && footer.getPaddingBottom() > headerHeight) {
					startLoadMore();
				}
				// The footer padding always animates back to 0, whether or not loading started.
				footerAnimator = animate(footerAnimator, footer.getPaddingBottom(), 0, false);
			}
			break;
		}
		// The superclass still handles every event, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		pullLoading = true;
		showFooter(R.string.widget_xlistview_footer_loading, true);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private void showHeader(int hintRes, boolean loading) {
		headerHint.setText(hintRes);
		headerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private void showFooter(int hintRes, boolean loading) {
		footerHint.setText(hintRes);
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private int getHeaderHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so a long upward drag closes the header fully.
		headerContainer.getLayoutParams().height = Math.max(0, height);
		headerContainer.requestLayout();
	}

	private void setFooterPadding(int padding) {
		footer.setPadding(0, 0, 0, Math.max(0, padding));
	}

	/** While refreshing, the header shrinks to its content's height and stays; otherwise it closes. */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing happens when the header is closed, or when it is refreshing and already at or
		// below content height: a refreshing header at 80 px with headerHeight 100 stays put.
		if (height == 0 || (pullRefreshing && height <= headerHeight)) {
			return;
		}
		// From 150 px, for example, the header animates to headerHeight while refreshing and to 0
		// otherwise.
		headerAnimator = animate(headerAnimator, height, pullRefreshing ? headerHeight : 0, true);
	}

	/**
	 * The row's running animation is cancelled first so two animators never fight over the same
	 * size; the caller stores the returned animator for next time.
	 */
	private ValueAnimator animate(ValueAnimator running, int from, int to, final boolean isHeader) {
		if (running != null) {
			running.cancel();
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (isHeader) {
					setHeaderHeight(value);
				} else {
					setFooterPadding(value);
				}
				// Every frame reports the movement to an OnXScrollListener, if one is set.
				invokeOnScrolling();
			}
		});
		animator.start();
		return animator;
	}

	private void invokeOnScrolling() {
		if (scrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) scrollListener).onXScrolling(this);
		}
	}

	/** Told of scrolling, and of the header or footer being pulled or moving back. */
	public interface OnXScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
