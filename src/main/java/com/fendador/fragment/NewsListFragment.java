/*
 * Lists the news of one catalog, taken from the fragment arguments, in a pull-to-refresh list
 * filled page by page through BaoChunApi. Tapping a row opens a detail screen or a sub-catalog
 * screen. The first load waits in lazyLoad until the view is prepared and the fragment is visible,
 * and it runs only once per successful load. Refresh and the scroll-to-bottom trigger both call
 * initData. Its reply handler keeps the page counter, hasNextPage and isLoading in step and
 * appends the rows through setViewData.
 */
package com.fendador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.fendador.adapter.NewsListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.NewsBaseEntity;
import com.fendador.been.NewsEntity;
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
 * 新闻
 */

public class NewsListFragment extends BaseFragment implements XListView.IXListViewListener{
    NewsListAdapter mAdapter;
    private View view;
    XListView mListView;
    EmptyLayout emptyLayout;
    /**
     * Set once the views are found, so lazyLoad never reaches onRefresh while emptyLayout or
     * mListView is still null.
     */
    private boolean isPrepared;
    /**
     * Stays false until a reply with code 0 arrives, so a visible tab whose first load failed
     * loads again on the next lazyLoad call.
     */
    private boolean hasLoadedOnce;
    /**
     * Raised before a request is sent and lowered in both handler callbacks, so the scroll
     * listener cannot stack a second page request on a pending one.
     */
    private boolean isLoading;


    private String catalogId;
    /**
     * True at the start so the first load-more is allowed; later it holds the hasNext value of the
     * latest reply with code 0.
     */
    private boolean hasNextPage = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        catalogId = args != null ? args.getString("catalogId") : "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            // Inflating with a null parent means the root layout's layout_ attributes are not
            // applied; the view is cached and reused by later calls.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_news_list,null);
        }
        initView();
        setListener();
        isPrepared = true;
        lazyLoad();

        ViewGroup parent = (ViewGroup) view.getParent();
        // A cached view may still have the parent from an earlier call; it is detached so the
        // caller can attach it again.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // Any single condition stops the load: a tab that is not visible sends nothing, and one
        // that already holds a loaded page is not reloaded.
        if (!isPrepared || !isVisible || hasLoadedOnce) {
            return;
        }
        onRefresh();
    }

    private void initView() {

        mListView = (XListView) view.findViewById(R.id.pager_newsListView);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
    }
    /**
     * 设置监听
     */
    private void setListener(){

        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap in quick succession is ignored, so the same screen is not opened
                // twice.
                if (!AppUtils.isFastDoubleClick()) {
                    try {
                        NewsEntity newsEntity = (NewsEntity) mListView.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        if (newsEntity != null) {
                            LogUtil.e(TAG,"newsEntity: "+newsEntity.getId()+"  : "+newsEntity.getType());
                            bundle.putString("catalogId", newsEntity.getId());
                            String type = newsEntity.getType();
                            // A null or non-catalog type counts as an article and passes its
                            // title; only catalog items pass their name and open the sub-catalog
                            // screen.
                            if(!"catalog".equals(type)){
                                bundle.putString("catalogName", newsEntity.getTitle());
                                AppUtils.startToDetailAct(activity,bundle,0);

                            }else{
                                bundle.putString("catalogName", newsEntity.getName());
                                AppUtils.startToMoreCatalogAct(activity,bundle,0);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.showMyToast(activity,R.string.tips_nodata);
                        e.printStackTrace();
                    }
                }
            }
        });
        mListView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs when scrolling stops with the last row visible, so one stop gives one
                // onLoadMore call, and none while a page is still loading.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
                    onLoadMore();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    /**
     * 初始化数据
     * @param requestPage
     * @param requestCount
     */
    private void initData(int requestPage , int requestCount){

        // Without a connection no request goes out; the error state and a toast are shown, and
        // isLoading is not changed.
        if (!AppUtils.checkNetWork()) {
            emptyLayout.setErrorType(1);
            AppUtils.showMyToast(activity,R.string.tips_network_not_connected);
            return;
        }
        try {
            isLoading = true;
            BaoChunApi.getContentsList(catalogId, requestPage, requestCount, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    isLoading = false;
                    LogUtil.e(TAG,"channel_id: "+catalogId+"  -responseBody: "+(responseBody != null ? new String(responseBody) : null));
                    // A missing or empty body is treated as a failure with no error object.
                    if (responseBody == null || responseBody.length < 1) {
                        onFailure(statusCode, headers, responseBody, null);
                        return;
                    }
                    try {
                        NewsBaseEntity bean = JSON.parseObject(new String(responseBody),NewsBaseEntity.class);
                        if (bean != null) {
                            // When the server returns an error code, the existing rows and the
                            // paging state stay as they were.
                            if(bean.getCode() != 0){
                                emptyLayout.setErrorType(1);
                                if (!StringUtils.isEmpty(bean.getMessage())) {
                                    AppUtils.showMyToast(activity,bean.getMessage());
                                }
                            }else{
                                // Example: after page 2 arrives with hasNext false, requestPage
                                // becomes 2 and every later onLoadMore only shows the no-more
                                // toast.
                                hasNextPage = bean.getHasNext();
                                hasLoadedOnce = true;
                                // The page counter moves on only once its page has come.
                                NewsListFragment.this.requestPage = requestPage;
                                // A page 1 answer replaces what an earlier load of page 1 listed.
                                if(requestPage == 1 && mAdapter != null)mAdapter.clear();
                                setViewData(bean.getContents());
                            }

                        }
                    } catch (Exception e) {
                        // Exceptions from parsing or from setViewData are handled as failures, so
                        // isLoading drops back to false.
                        onFailure(statusCode, headers, responseBody, e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.e(TAG,"onFailure: statusCode: "+statusCode+" error: "+(error != null ? error.getMessage() : null));
                    isLoading = false;
                    // Rows already listed stay in the adapter; only the empty layout changes.
                    emptyLayout.setErrorType(1);
                }

            } );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置数据到viewbean
     * @param newslist
     */
    private void setViewData(List<NewsEntity> newslist) {
        // The adapter is attached only when the first reply with code 0 comes in.
        if (mAdapter == null) {
            mAdapter = new NewsListAdapter(activity);
            mListView.setAdapter(mAdapter);
        }
        // An empty page, even one after the first, still sets error type 1 and shows a toast,
        // while earlier rows remain.
        if (newslist != null && newslist.size() > 0) {
            mAdapter.appendToList(newslist);
            emptyLayout.setErrorType(4);
        }else{
            emptyLayout.setErrorType(1);
            AppUtils.showMyToast(activity,R.string.tips_not_getcontent);
        }

    }
    @Override
    public void onRefresh() {

        if (emptyLayout != null && !emptyLayout.isLoading()) {
            emptyLayout.setErrorType(2);
        }
        // Old rows are dropped as soon as a refresh starts, not when its reply arrives.
        if(mAdapter != null)mAdapter.clear();
        hasLoadedOnce = false;
        requestPage = 1;
        initData(requestPage,requestCount);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        if (hasNextPage) {
            // The next page is requestPage + 1; the counter itself changes only in the reply
            // handler, so a failed request is asked for again with the same number.
            initData(requestPage + 1, requestCount);
        } else {
            AppUtils.showMyToast(activity, R.string.tips_nomore);
        }
        onLoad();
    }

    private void onLoad() {
        // Guards calls made before initView has found the list.
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime("刚刚");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared ImageLoader singleton's memory cache, which all screens use.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view, its list and the list's adapter are kept for the next onCreateView, so the
        // adapter is let go only with the fragment.
        if(mAdapter != null)mAdapter = null;
    }
}
