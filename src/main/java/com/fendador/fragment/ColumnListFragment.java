/*
 * Shows the paged article list for one catalog, whose id arrives in the fragment arguments under
 * Constant.KEY_ID. onRefresh clears the adapter and requests page 1. onLoadMore, triggered when
 * the list comes to rest with its last row visible, advances requestPage while hasNextPage allows.
 * initData fetches a page through BaoChunApi, and on success updates hasNextPage and hasLoadedOnce
 * and appends the items through setViewData. Every failure path steps requestPage back by one so
 * the next attempt asks for the same page. requestPage, requestCount, isVisible, activity and TAG
 * are inherited from BaseFragment. Tapping a row opens the detail screen with that item's id and
 * title.
 */
package com.fendador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.fendador.adapter.ColumnListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.NewsBaseEntity;
import com.fendador.been.NewsEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.EmptyLayout;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 栏目详情
 */
public class ColumnListFragment extends BaseFragment implements
		XListView.IXListViewListener
{
	// 栏目的id
	private String catalogId;
	/**
	 * Created on the first setViewData and set to null in onDestroyView.
	 */
	ColumnListAdapter mAdapter;
	EmptyLayout emptyLayout;

	XListView mListView;

	/** 初始化完成标志 */
	private boolean isPrepared;
	/** 是否已被加载过一次，第二次就不再去请求数据了 */
	private boolean hasLoadedOnce;

	/**
	 * Starts true, so a load-more is allowed before any response has said otherwise.
	 */
	private boolean hasNextPage = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments catalogId becomes "", and that empty id is what gets requested.
		catalogId = bundle != null ? bundle.getString(Constant.KEY_ID) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pager_column_list, null);
		initView(view);
		setListener();
		// Reset each time a view is built, so a recreated view loads again once visible.
		isPrepared = true;
		hasLoadedOnce = false;
		lazyLoad();
		// Detaches the view from any parent before returning it as this fragment's root.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
		{
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void lazyLoad()
	{
		// Loads only once the view exists, the fragment is visible, and no successful load has
		// happened yet for this view.
		if (!isPrepared || !isVisible || hasLoadedOnce)
		{
			return;
		}
		onRefresh();
	}

	private void initView(View view)
	{
		mListView = (XListView) view.findViewById(R.id.pager_column_ListView);
		emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
		// Pull-up loading is off; further pages load only through the scroll listener below.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
	}

	private void setListener()
	{
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRefresh();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (AppUtils.isFastDoubleClick())
				{
					return;
				}
				try
				{
					NewsEntity newsEntity = (NewsEntity) mListView
							.getItemAtPosition(position);
					Bundle bundle = new Bundle();
					// A null row leaves the screen unchanged; a row that is not a NewsEntity
					// throws and shows the no-data toast instead.
					if (newsEntity != null)
					{
						bundle.putString(Constant.KEY_ID, newsEntity.getId());
						bundle.putString(Constant.KEY_NAME,
								newsEntity.getTitle());
						AppUtils.startToDetailAct(activity, bundle, 0);
					}
				}
				catch (Exception e)
				{
					AppUtils.showMyToast(activity, R.string.tips_nodata);
					e.printStackTrace();
				}
			}
		});
		mListView.setOnScrollListener(new XListView.OnXScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Acts only when scrolling stops, so a single fling triggers at most one page
				// request.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					return;
				}
				// 滚动到最后一项时加载下一页
				if (view.getLastVisiblePosition() == (view.getCount() - 1))
				{
					onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}

			@Override
			public void onXScrolling(View view)
			{
			}
		});
	}

	/**
	 * 加载网络数据
	 */
	private void initData(int page, int count)
	{
		if (!AppUtils.checkNetWork())
		{
			// Rolls back the page number: a load-more that raised it from 2 to 3 drops it back to
			// 2, and after a refresh it becomes 0, so the next load-more asks for page 1.
			requestPage--;
			emptyLayout.setErrorType(1);
			AppUtils.showMyToast(activity, R.string.tips_network_not_connected);
			return;
		}
		try
		{
			BaoChunApi.getContentsList(catalogId, page, count,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody)
						{
							LogUtil.e(TAG, "channel_id: " + catalogId
									+ "  -responseBody: "
									+ (responseBody == null ? "" : new String(responseBody)));
							if (null == responseBody
									|| responseBody.length < 1)
							{
								onFailure(statusCode, headers, responseBody,
										null);
								return;
							}
							try
							{
								NewsBaseEntity bean = JSON.parseObject(
										new String(responseBody),
										NewsBaseEntity.class);
								if (bean == null)
								{
									return;
								}
								// A non-zero code rolls back the page number and shows the error
								// state, plus the server message if one is given.
								if (bean.getCode().intValue() != Constant.ERR_NO)
								{
									requestPage--;
									emptyLayout.setErrorType(1);
									if (!StringUtils.isEmpty(bean.getMessage()))
									{
										AppUtils.showMyToast(activity,
												bean.getMessage());
									}
									return;
								}
								// The server's flag decides whether the next onLoadMore sends a
								// request or only shows the no-more toast.
								hasNextPage = bean.getHasNext();
								// Once set, lazyLoad no longer refetches when the fragment becomes
								// visible again.
								hasLoadedOnce = true;
								// A page 1 answer replaces what an earlier load of page 1 listed.
								if (page == 1 && mAdapter != null)
								{
									mAdapter.clear();
								}
								setViewData(bean.getContents());
							}
							catch (Exception e)
							{
								// Parse failures take the same rollback path as network failures.
								onFailure(statusCode, headers, responseBody, e);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable e)
						{
							LogUtil.e(TAG, "onFailure: statusCode: "
									+ statusCode + " error: "
									+ (e != null ? e.getMessage() : null));
							requestPage--;
							emptyLayout.setErrorType(1);
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setViewData(List<NewsEntity> newsList)
	{
		// The adapter is created on first use and bound to the current list view.
		if (mAdapter == null)
		{
			mAdapter = new ColumnListAdapter(activity);
			mListView.setAdapter(mAdapter);
		}
		LogUtil.e(TAG, mAdapter + "  newslist: "
				+ (newsList != null ? newsList.size() : 0));
		// An empty page shows the no-content toast and error state even when earlier pages are
		// already listed.
		if (newsList != null && newsList.size() > 0)
		{
			mAdapter.appendToList(newsList);
			emptyLayout.setErrorType(4);
		}
		else
		{
			AppUtils.showMyToast(activity, R.string.tips_not_getcontent);
			emptyLayout.setErrorType(1);
		}
	}

	@Override
	public void onRefresh()
	{
		// Sets type 2 only when the layout does not already report loading.
		if (emptyLayout != null && !emptyLayout.isLoading())
		{
			emptyLayout.setErrorType(2);
		}
		if (mAdapter != null)
		{
			mAdapter.clear();
		}
		requestPage = 1;
		initData(requestPage, requestCount);
		// initData only starts the request, so the refresh and load-more indicators stop before
		// the answer arrives.
		onLoad();
	}

	@Override
	public void onLoadMore()
	{
		// When the last response said there is no next page, nothing is requested and requestPage
		// stays unchanged.
		if (hasNextPage)
		{
			// The page number advances before the request and is rolled back if the request
			// fails.
			requestPage++;
			initData(requestPage, requestCount);
		}
		else
		{
			// 提示无更多数据
			AppUtils.showMyToast(activity, R.string.tips_nomore);
		}
		onLoad();
	}

	private void onLoad()
	{
		if (mListView != null)
		{
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Sets the literal label "刚刚" rather than a computed time.
			mListView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mAdapter != null)
		{
			// Dropping the adapter makes the next setViewData create a new one for the new list
			// view.
			mAdapter = null;
		}
		// Clears the memory cache of the shared ImageLoader instance, not just the images shown by
		// this list.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
