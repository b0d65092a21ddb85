/*
 * Gives subclass fragments the host Activity, a visibility flag and paging defaults, and turns
 * ViewPager visibility hints into lazyLoad calls. setUserVisibleHint can run before onCreateView,
 * so lazyLoad may be called while there is no view yet. It is called again each time the page
 * becomes visible.
 */
package com.fendador.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

/**
 * Base of the tab and page fragments. Pages inside a FragmentPagerAdapter learn that they are the
 * shown page through setUserVisibleHint, which sets isVisible and calls lazyLoad.
 */
public abstract class BaseFragment extends Fragment implements ViewPager.OnPageChangeListener {

	protected String TAG = getClass().getSimpleName();

	/** Kept after detach: network callbacks may still arrive and use it. */
	protected Activity activity;

	/** True while this fragment is the page the user sees. */
	protected boolean isVisible;

	/**
	 * Paging state shared with subclasses: pages count from 1, with 10 items per page by default.
	 */
	protected int requestPage = 1;
	protected int requestCount = 10;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/** Loads the data once the view exists and the page is visible; each subclass keeps its own guard. */
	protected abstract void lazyLoad();

	/**
	 * The OnPageChangeListener methods are empty, so subclasses override only the ones they need.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
