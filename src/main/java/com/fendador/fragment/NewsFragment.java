/*
 * Builds the news screen as tabs: one request fetches the channel list for catalogId, and each
 * channel becomes a pager page. initColumnData stores the parsed NewsEntity list in
 * userChannelList, and initFragment copies the channel names into name for the tab titles before
 * attaching the adapter. The adapter reads userChannelList and name by the same index, so both
 * come from one list. The first page is a NewsHomeFragment and the rest are NewsListFragments,
 * each given its channel's id and name. Failures show the empty layout's error state, and tapping
 * it requests the channels again.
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
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.NewsBaseEntity;
import com.fendador.been.NewsEntity;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.EmptyLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class NewsFragment extends BaseFragment{
	private List<NewsEntity>userChannelList;//栏目列表
	private ViewPager mViewPager;
	private String[]name;
	private TabPageIndicator indicator;
	private boolean isPrepared;
	private EmptyLayout emptyLayout;
	/**
	 * Catalog sent with the channel request; it is never reassigned in this class, so every
	 * request asks for catalog 0.
	 */
	private int catalogId=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 View view=LayoutInflater.from(getActivity()).inflate(R.layout.frag_pager_news, null);
		 initView(view);
		 initColumnData();
		 lazyLoad();
		return view;
	}
	
	private void initView(View view) {
		indicator=(TabPageIndicator)view.findViewById(R.id.news_tabPageIndicator);
		mViewPager=(ViewPager)view.findViewById(R.id.news_layout_viewpager);
		emptyLayout=(EmptyLayout)view.findViewById(R.id.emptyLayout);
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry repeats the whole channel request; a success rebuilds the tabs with a new
				// adapter.
				initColumnData();
			}
		});
	}
	
	/**获取栏目列表*/
	private void initColumnData(){
		// Without network no request is sent; a toast and the error state are shown instead.
		if (!AppUtils.checkNetWork()) {
			AppUtils.showMyToast(activity, R.string.tips_network_not_connected);
			emptyLayout.setErrorType(1);
			return;
		}
		try {
			BaoChunApi.getNewsChannel(catalogId, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					// Parse errors stay inside the callback; the empty layout then shows the error
					// state.
					try {
						LogUtil.d(TAG, "catalogId: "+catalogId+"  responseBody: "+(responseBody == null ? "" : new String(responseBody)));
						// An empty body is passed to onFailure by hand, which toasts and shows the
						// error state.
						if (responseBody!=null&&responseBody.length>=1) {
						NewsBaseEntity baseBean = JSON.parseObject(new String(responseBody),NewsBaseEntity.class);
						// A non-zero code toasts the server message when present; userChannelList
						// and any existing tabs are left in place.
						if (baseBean.getCode()!= 0) {
							if (!StringUtils.isEmpty(baseBean.getMessage())) {
								AppUtils.showMyToast(activity, baseBean.getMessage());
							}
							emptyLayout.setErrorType(1);
							return;
						}
						userChannelList=baseBean.getContents();
						// Tabs are built only for a non-empty list; an empty or missing contents
						// field ends in the error state.
						if (userChannelList != null && userChannelList.size() > 0) {
							isPrepared=true;
							// isPrepared is set first, then the tabs are built, then type 4, the
							// state this file uses after success.
							initFragment(userChannelList);
							emptyLayout.setErrorType(4);
						}else{
							emptyLayout.setErrorType(1);
						}
						}else {
							onFailure(statusCode, headers, responseBody, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						emptyLayout.setErrorType(1);
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable throwable) {
					AppUtils.showMyToast(activity, R.string.tips_getinfo_failed);
					emptyLayout.setErrorType(1);
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while starting the request also end in the error state.
			emptyLayout.setErrorType(1);
			e.printStackTrace();
		}
	}
	
	private void initFragment(List<NewsEntity>items){
		int count=items.size();
	        name=new String[count];
	        // name[i] is the channel at index i, so titles line up with getItem's use of
	        // userChannelList.get(position).
	        for(int i=0;i<count;i++){
	        	name[i]=items.get(i).getName();
	        }
		 FragmentPagerAdapter mAdapetr = new TabPageIndicatorAdapter(getChildFragmentManager());
	     // One neighbouring page on each side is kept created alongside the current one.
	     mViewPager.setOffscreenPageLimit(1);
	     mViewPager.setAdapter(mAdapetr);
	     indicator.setViewPager(mViewPager,0);
	     if (!indicator.isShown()) {
			indicator.setVisibility(View.VISIBLE);
		}
        // Page changes are registered on the indicator, which takes them over from the pager, and
        // reach onPageSelected below.
        indicator.setOnPageChangeListener(this);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Logs the selected index after BaseFragment's handling.
		LogUtil.d(TAG, "onPageSelected: "+position);
	}
	@Override
	protected void lazyLoad() {
		if (!isPrepared || isVisible) {
			return;
		}
	}
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
				Fragment fragment=null;
				Bundle data = new Bundle();
				// The channel id is passed as a string under catalogId, along with its name and
				// its index.
				data.putString("catalogId",userChannelList.get(position).getId());
				data.putString("catalogName",userChannelList.get(position).getName());
				data.putInt("position",position);
				// Position 0 always gets the home fragment; for example, with three channels,
				// pages 1 and 2 are NewsListFragments.
				if (position==0) {
					fragment=new NewsHomeFragment();
					fragment.setArguments(data);
				}else {
					fragment=new NewsListFragment();
					fragment.setArguments(data);
				}
				return fragment;
		}
		
		@Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside name; with 4 channels, position 6 would give
            // name[2].
            return name[position % name.length];
        }

        @Override
        public int getCount() {
            // Tab count is the size of the list passed to the last initFragment call.
            return name.length;
        }
		
	}
}
