/*
 * Builds the futures screen: one request fetches the list of markets, and each market becomes a
 * tab page holding a FutureListFragment. getFuturesData parses the response into the parallel
 * names and codes arrays, then initFragment builds the pager adapter and tab indicator from them.
 * The empty layout reports failures and, when tapped, repeats the market request. Each successful
 * fetch creates a new adapter, so a repeat rebuilds the pages from the fresh arrays.
 */
package com.fendador.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.EmptyLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import cz.msebera.android.httpclient.Header;

/**
 * 期货信息
 *
 */
public class FuturesFragment extends BaseFragment{
	private TabPageIndicator indicator;
	private ViewPager viewPager;
	/**
	 * names and codes are parallel arrays: the same index is the same market.
	 */
	private String[] names;
	private String[] codes;
	/**
	 * isPrepared turns true only once the market arrays have been filled.
	 */
	private boolean hasLoadedOnce,isPrepared;
	private EmptyLayout emptyLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 View view=LayoutInflater.from(getActivity()).inflate(R.layout.frag_pager_futures, null);
		 initView(view);
		 // The market request starts as soon as the views exist; the pager is filled later from
		 // its callback.
		 getFuturesData();
		 lazyLoad();
		return view;
	}
	
	public void initView(View v){
		indicator=(TabPageIndicator) v.findViewById(R.id.future_indicator);
		viewPager=(ViewPager) v.findViewById(R.id.future_layout_viewpager);
		emptyLayout=(EmptyLayout) v.findViewById(R.id.emptyLayout);
		setListener();
	}
	private void setListener() {
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emptyLayout != null) {
					// Switches to error type 2 only if the layout is not already loading, then
					// always re-requests, so a tap during a load still sends another request.
					if (!emptyLayout.isLoading()) {
						emptyLayout.setErrorType(2);
					}
				}
				getFuturesData();
			}
		});
	}
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || hasLoadedOnce) {
			return;
		}
		
	}
	
	/**获取期货数据*/
	private void getFuturesData(){
		// Without network no request is made; the error state and a toast take its place.
		if (!AppUtils.checkNetWork()) {
			if (emptyLayout != null) {
				emptyLayout.setErrorType(1);
			}
			AppUtils.showMyToast(activity, R.string.tips_network_not_connected);
			return;
		}
		try {
			BaoChunApi.getFutures(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int backCode, Header[] headers, byte[] responsbody) {
					LogUtil.d(TAG, "  responseBody: " + (responsbody == null ? "" : new String(responsbody)));
					// An empty body is passed to onFailure by hand, which shows the error state
					// and a toast.
					if (responsbody != null && responsbody.length >= 1) {
						JSONObject jobj = JSON.parseObject(new String(responsbody));
						// A non-zero code ends here; the arrays and any pages from an earlier
						// fetch stay as they were.
						if (jobj.getIntValue("code") != 0) {
							emptyLayout.setErrorType(1);
							String message = jobj.getString("message");
							if (!StringUtils.isEmpty(message)) {
								AppUtils.showMyToast(activity, message);
							}
							return;
						}
						
						JSONArray jarr = JSONArray.parseArray(jobj.getString("markets"));
						
						// Both arrays are sized from one JSON array and filled in one loop,
						// keeping index i the same market in each; for example, markets
						// [{code:A,name:X},{code:B,name:Y}] give codes [A,B] and names [X,Y].
						names=new String[jarr.size()];
						codes=new String[jarr.size()];
						for (int i = 0; i < jarr.size(); i++) {
							JSONObject futureJb = jarr.getJSONObject(i);
							String futuresCode = futureJb.getString("code");
							String futuresName = futureJb.getString("name");
							names[i]=futuresName;
							codes[i]=futuresCode;
							LogUtil.e(TAG, "name: "+names[i]+"  code: "+codes[i]);
						}
						isPrepared=true;
						// An empty markets array still reaches initFragment and yields a pager
						// with zero pages.
						initFragment();
					}else {
						onFailure(backCode, headers, responsbody, null);
					}
				}
				@Override
				public void onFailure(int backCode, Header[] headers, byte[] responsbody, Throwable throwable) {
					LogUtil.e(TAG, "onFailure");
					emptyLayout.setErrorType(1);
					AppUtils.showMyToast(activity, R.string.tips_getinfo_failed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initFragment(){
		// Type 4 is set before the pages are built; it is the state this file uses after a
		// successful fetch.
		emptyLayout.setErrorType(4);
        FragmentPagerAdapter mAdapetr = new TabPageIndicatorAdapter(getChildFragmentManager());
        // One page on each side of the current one is kept created, so neighbouring
        // FutureListFragments exist alongside it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(mAdapetr);
        indicator.setViewPager(viewPager, 0);
        if (!indicator.isShown()) {
			indicator.setVisibility(View.VISIBLE);
		}
        // The indicator takes over the pager's page-change callbacks once setViewPager runs, so
        // the listener goes on the indicator and reaches onPageSelected below.
        indicator.setOnPageChangeListener(this);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
	}
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
			// so these arguments stay fixed for the page's life; the keys match what
			// FutureListFragment.onCreate reads.
			Fragment fragment = new FutureListFragment();
			Bundle args = new Bundle();
			// position is below names.length, which getCount() returns, so codes[position] is in
			// range.
			args.putString(FutureListFragment.CODE, codes[position]);
			args.putString("name", names[position]);
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo wraps the index; for example, with 5 markets, position 7 gives names[2].
			return names[position % names.length];
		}

		@Override
		public int getCount() {
			// The page count follows names; codes has the same length, both being sized from one
			// array.
			return names.length;
		}

	}
}
