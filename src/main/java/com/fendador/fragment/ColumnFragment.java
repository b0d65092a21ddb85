/*
 * Loads the channel list for catalogId and turns it into one swipeable tab per channel.
 * initColumnData checks the network, asks BaoChunApi for the channels and parses the reply with
 * fastjson into a NewsBaseEntity. Only a reply whose code equals Constant.ERR_NO and that holds at
 * least one channel reaches initFragment, which fills the name array from userChannelList and
 * hands a TabPageIndicatorAdapter to the ViewPager and indicator. The adapter reads both fields
 * each time it is called, and it is attached only after both are filled. The empty layout is set
 * to type 1 on every failure path, 2 when a retry is clicked, and 4 once the tabs are built.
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
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.EmptyLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 栏目页：按频道分页显示栏目列表
 */
public class ColumnFragment extends BaseFragment
{
	private TabPageIndicator indicator;
	private ViewPager mViewPager;

	/** 用户已经定制频道 */
	private List<NewsEntity> userChannelList;
	/**
	 * Filled in the same order as userChannelList, so tab title i always belongs to the fragment
	 * created for channel i.
	 */
	private String[] name;
	private EmptyLayout emptyLayout;

	/** 初始化完成标志 */
	private boolean isPrepared;

	/**
	 * Never reassigned in this class, so every channel request is sent with -1.
	 */
	private int catalogId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_pager_column, null);
		initView(view);
		initColumnData();
		// lazyLoad here only returns, whatever the state of isPrepared and isVisible.
		lazyLoad();
		return view;
	}

	private void initView(View view)
	{
		indicator = (TabPageIndicator) view
				.findViewById(R.id.column_tabPageIndicator);
		mViewPager = (ViewPager) view
				.findViewById(R.id.column_layout_viewpager);
		emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shows type 2 before the new request starts; the request's outcome then replaces
				// it with 1 or 4.
				emptyLayout.setErrorType(2);
				initColumnData();
			}
		});
	}

	private void initColumnData()
	{
		// When offline, no request is sent; the toast and error state appear at once.
		if (!AppUtils.checkNetWork())
		{
			AppUtils.showMyToast(activity, R.string.tips_network_not_connected);
			emptyLayout.setErrorType(1);
			return;
		}
		try
		{
			BaoChunApi.getNewsChannel(catalogId, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody)
				{
					try
					{
						LogUtil.e(TAG, "catalogId: " + catalogId
								+ "  responseBody: "
								+ new String(responseBody));
						// A null or empty body goes to onFailure, which shows the generic failure
						// toast.
						if (null != responseBody && responseBody.length >= 1)
						{
							NewsBaseEntity baseBean = JSON.parseObject(new String(
									responseBody), NewsBaseEntity.class);
							// Any code other than 0 counts as failure; the server's own message is
							// toasted only when it is non-empty.
							if (baseBean.getCode().intValue() != Constant.ERR_NO)
							{
								if (!StringUtils.isEmpty(baseBean.getMessage()))
								{
									AppUtils.showMyToast(activity,
											baseBean.getMessage());
								}
								emptyLayout.setErrorType(1);
								return;
							}
							userChannelList = baseBean.getContents();
							// An empty channel list stops here, so initFragment never runs with
							// zero items.
							if (null == userChannelList
									|| userChannelList.size() <= 0)
							{
								emptyLayout.setErrorType(1);
								return;
							}
						}
						else
						{
							onFailure(statusCode, headers, responseBody, null);
							return;
						}
						// The only place isPrepared becomes true, after a fully valid response.
						isPrepared = true;
						initFragment(userChannelList);
						emptyLayout.setErrorType(4);
					}
					catch (Exception e)
					{
						// Parse or UI errors in the handler end in the error state rather than
						// propagating.
						e.printStackTrace();
						emptyLayout.setErrorType(1);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable throwable)
				{
					AppUtils.showMyToast(activity,
							R.string.tips_getinfo_failed);
					emptyLayout.setErrorType(1);
				}
			});
		}
		catch (Exception e)
		{
			emptyLayout.setErrorType(1);
			e.printStackTrace();
		}
	}

	/**
	 * For example, three channels give name a length of 3 and getCount() a value of 3, with titles
	 * name[0] to name[2].
	 */
	private void initFragment(List<NewsEntity> items)
	{
		int count = items.size();
		name = new String[count];
		for (int i = 0; i < count; i++)
		{
			name[i] = items.get(i).getName();
		}
		FragmentPagerAdapter mAdapetr = new TabPageIndicatorAdapter(
				getChildFragmentManager());
		// Keeps one page on each side of the visible page alive.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(mAdapetr);
		// Binds the indicator to the pager and starts on the first tab.
		indicator.setViewPager(mViewPager, 0);
		if (!indicator.isShown())
		{
			indicator.setVisibility(View.VISIBLE);
		}
		// Page changes are routed to this fragment's onPageSelected, which passes them on to
		// BaseFragment first.
		indicator.setOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position)
	{
		super.onPageSelected(position);
		LogUtil.d(TAG, "onPageSelected: " + position);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter
	{
		public TabPageIndicatorAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
		 * channel's ColumnListFragment is built with its id, name and position once and then
		 * reused.
		 */
		@Override
		public Fragment getItem(int position)
		{
			Bundle data = new Bundle();
			data.putString(Constant.KEY_ID, userChannelList.get(position)
					.getId());
			data.putString(Constant.KEY_NAME, userChannelList.get(position)
					.getName());
			data.putInt(Constant.KEY_POSITION, position);
			LogUtil.e(TAG, "position: " + position + "  bundle: "
					+ data.getString(Constant.KEY_ID));
			Fragment fragment = new ColumnListFragment();
			fragment.setArguments(data);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// For any valid position the modulo leaves it unchanged, e.g. 3 names and position 2
			// give name[2]; name is never empty, because initFragment runs only for a non-empty
			// list.
			return name[position % name.length];
		}

		@Override
		public int getCount()
		{
			return name.length;
		}

	}

	/**
	 * Both paths end with nothing done; loading is driven entirely by initColumnData.
	 */
	@Override
	protected void lazyLoad()
	{
		if (!isPrepared || !isVisible)
		{
			return;
		}
	}
}
