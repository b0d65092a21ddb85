/*
 * Shows one type's supply and demand entries as a paged list loaded from the server. onCreate
 * reads the type from the arguments. onCreateView finds the views, then lazyLoad calls onRefresh,
 * which asks getData for page 1. Each parsed SupplyEntity has its contents appended through
 * setViewData. Scrolling to the bottom calls onLoadMore while no request is running (isFinished);
 * onLoadMore moves requestPage forward. Every failure path moves requestPage back one, so the next
 * attempt asks for the same page again. hasNextPage and hasLoadOnce are written by the response
 * callback and read by the paging and lazy-load checks.
 */
package com.fendador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.fendador.adapter.SupplyListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.PublishEntity;
import com.fendador.been.SupplyEntity;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.view.EmptyLayout;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 供求信息片段fragment
 *
 */
public class SupplyListFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView mListView;
    private EmptyLayout emptyLayout;
    private SupplyListAdapter adapter;
    /**
     * Never reassigned here, so every getData call passes -1.
     */
    private int cataId = -1;
    /**
     * Starts false, so scroll paging does nothing until the first request's onFinish has run.
     */
    private boolean isFinished = false;
    private boolean isPrepared;
    private boolean hasLoadOnce;
    /**
     * 标示有无下一页数据
     */
    private boolean hasNextPage;
    private String type;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle; getArguments returns null when none was set, and this line
        // would then throw.
        type = getArguments().getString("type");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with a null root, so the layout's own root layout parameters are not applied.
        View view = inflater.inflate(R.layout.pager_supplay, null);
        initView(view);
        // The flag is set only after initView, so lazyLoad never runs against views that have not
        // been found yet. hasLoadOnce is reset so a recreated view loads again.
        isPrepared = true;
        hasLoadOnce = false;
        lazyLoad();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
        {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 初始化界面元素
     *
     * @param view
     */
    private void initView(View view)
    {
        mListView = (XListView) view.findViewById(R.id.supply_list);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
        // Footer pull is off; further pages come only from the scroll listener below.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        setListener();
    }

    private void setListener()
    {
        mListView.setOnScrollListener(new XListView.OnXScrollListener()
        {
            @Override
            public void onXScrolling(View view)
            {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Example: with getCount 20, the bottom is reached when the scroll goes idle with
                // position 19 the last one visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)// 判断滚动停止与否，并且到达底部了
                {
                    LogUtil.e(TAG, "onScrollStateChanged--isFinish:" + isFinished);
                    // This is false while a request is in flight. Otherwise, reaching the bottom
                    // always tries the next page.
                    if (isFinished)
                    {
                        onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rid)
            {
                // Drops a click that comes within 1.5 s of the last accepted click anywhere in the
                // app.
                if (AppUtils.isFastDoubleClick())
                    return;
                Bundle bundle = new Bundle();
                try
                {

                    // A row that is not a PublishEntity makes the cast throw; the catch below just
                    // prints it and opens nothing.
                    PublishEntity publishEntity = (PublishEntity) mListView.getItemAtPosition(position);
                    if (publishEntity != null)
                    {
                        bundle.putString("catalogId", publishEntity.getId());
                        bundle.putString("type", publishEntity.getType());
                        bundle.putString("catalogName", publishEntity.getProName());

                        // Request code 0 makes AppUtils use a plain startActivity rather than
                        // startActivityForResult.
                        AppUtils.startToSupplyDetailAct(activity, bundle, 0);
                    }


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        // Tapping the empty or error layout reloads from page 1.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRefresh();
            }
        });
    }

    /**
     * 获取列表数据
     *
     * @param cataId   目录ID
     * @param pageIndex    当前页
     * @param pagetSize 每页大小
     */
    private void getData(String type, final int cataId, int pageIndex, int pagetSize)
    {
        // Offline: undo the caller's page change. Example: onLoadMore had moved requestPage from 2
        // to 3, and it returns to 2.
        if (!AppUtils.checkNetWork())
        {
            requestPage--;
            emptyLayout.setErrorType(1);
            AppUtils.showMyToast(activity, R.string.tips_network_not_connected);
            return;
        }

        // Blocks scroll paging until onFinish runs for this request.
        isFinished = false;
        try
        {
            // The handler calls onSuccess or onFailure, then onFinish.
            BaoChunApi.getGQList(type, cataId, pageIndex, pagetSize, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    try
                    {
                        LogUtil.d(TAG, " responseBody:" + new String(responseBody));
                        // The whole body is parsed as one SupplyEntity; code 0 means success.
                        SupplyEntity supplyEntity = JSON.parseObject(new String(responseBody), SupplyEntity.class);
                        if (supplyEntity != null)
                        {
                            // A non-zero code is treated like a failed request: the server's
                            // message is shown and the page is rolled back.
                            if (supplyEntity.getCode() != 0)
                            {
                                AppUtils.showMyToast(activity, supplyEntity.getMessage());
                                requestPage--;
                                emptyLayout.setErrorType(1);
                            }
                            else
                            {
                                // Read by onLoadMore to decide whether another page is requested.
                                hasNextPage = supplyEntity.getHasNext();
                                // Once this is true, lazyLoad skips all later visibility changes
                                // until onRefresh or a new view clears it.
                                hasLoadOnce = true;
                                // A page 1 answer replaces what an earlier load of page 1 listed.
                                if (pageIndex == 1 && adapter != null)
                                {
                                    adapter.clear();
                                }
                                setViewData(supplyEntity.getContents());
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // Parse or binding errors go through this handler's own onFailure, so the
                        // page is rolled back as for a network failure.
                        onFailure(statusCode, headers, responseBody, e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    // Set after both success and failure, so a failed page can be retried by
                    // scrolling again.
                    isFinished = true;
                    LogUtil.e(TAG, " onFinish " + isFinished);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    // Same rollback as the offline and server-error paths.
                    requestPage--;
                    emptyLayout.setErrorType(1);
                    LogUtil.e(TAG, "onFailure: statusCode: " + statusCode + " error:" + error);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 绑定数据
     *
     * @param mPublishList
     */
    private void setViewData(List<PublishEntity> mPublishList)
    {
        // Created on the first response and set on the list; onDestroyView clears it, so a
        // recreated view gets a new adapter.
        if (adapter == null)
        {
            adapter = new SupplyListAdapter(activity, type);
            mListView.setAdapter(adapter);

        }

        // A null or empty page only shows a toast; the rows already listed and the empty layout
        // state stay as they are.
        if (mPublishList != null && mPublishList.size() > 0)
        {
            LogUtil.e(TAG, "type: " + type);
            adapter.appendToList(mPublishList);
            emptyLayout.setErrorType(4);
        }
        else
        {
            AppUtils.showMyToast(activity, R.string.tips_not_getcontent);
        }
    }

    @Override
    protected void lazyLoad()
    {
        // Loads only when the views exist, the fragment is visible, and nothing has loaded since
        // the last reset.
        if (!isPrepared || !isVisible || hasLoadOnce)
        {
            return;
        }
        onRefresh();
    }

    @Override
    public void onRefresh()
    {

        // Shows error type 2 unless the layout already reports loading.
        if (emptyLayout != null && !emptyLayout.isLoading())
        {
            emptyLayout.setErrorType(2);
        }
        // Clears the rows at once; a page-1 response clears them again before binding.
        if (adapter != null)
        {
            adapter.clear();
        }
        hasLoadOnce = false;
        // Page numbers start at 1.
        requestPage = 1;
        getData(type, cataId, requestPage, requestCount);
        // Stops the header and footer animations just after the request is sent, not when its
        // response arrives.
        onLoad();
    }

    @Override
    public void onLoadMore()
    {

        // Starts false, so before any successful response this only shows the no-more toast.
        if (hasNextPage)
        {
            requestPage++;
            getData(type, cataId, requestPage, requestCount);
        }
        else
        {
            AppUtils.showMyToast(activity, R.string.tips_nomore);
        }
        onLoad();
    }

    private void onLoad()
    {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The refresh-time label is set to a fixed text, not a formatted time.
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onDestroyView()
    {
        if (adapter != null)
        {
            // Dropping the adapter makes setViewData create and attach a new one for the next
            // view.
            adapter = null;
        }
        super.onDestroyView();
    }

}
