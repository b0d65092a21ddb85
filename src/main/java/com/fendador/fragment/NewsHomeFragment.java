/*
 * Shows one catalog's news in a pull-to-refresh list that loads page by page from BaoChunApi, and
 * opens a detail or sub-catalog screen when a row is tapped. onCreateView builds or reuses the
 * view, wires the listeners, marks the fragment prepared and calls lazyLoad, which starts
 * onRefresh only while the fragment is visible and not yet loaded. onRefresh and onLoadMore both
 * go through initData. Its async handler parses the reply, records the page number and whether
 * more pages exist, and passes the rows to setViewData. The flags isLoading, hasLoadedOnce and
 * hasNextPage are shared by the scroll listener, the lazy-load check and the reply handler.
 */
package com.fendador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.fendador.adapter.NewsHomeAdapter;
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
 * 新闻-首页
 */

public class NewsHomeFragment extends BaseFragment implements XListView.IXListViewListener{
    NewsHomeAdapter mAdapter;
    private View view;
    XListView mListView;
    EmptyLayout emptyLayout;
    private boolean isPrepared;
    /**
     * Set true only by a reply with code 0, so after a failed or error reply the next lazyLoad
     * tries again; onRefresh resets it.
     */
    private boolean hasLoadedOnce;
    /**
     * True from sending a request until its handler runs, so further stops at the bottom of the
     * list do not queue a duplicate page request.
     */
    private boolean isLoading;

    private String catalogId;
    /**
     * Starts true so the first load-more may run; after that it mirrors the hasNext flag of the
     * last reply with code 0.
     */
    private boolean hasNextPage = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments the id is the empty string; with arguments that lack the key,
        // getString gives null.
        catalogId = args != null ? args.getString("catalogId") : "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field, so a later onCreateView reuses the same list and adapter
        // instead of inflating again.
        if(view == null){
            view = inflater.inflate(R.layout.pager_news_list,container,false);
        }
        initView();
        setListener();
        isPrepared = true;
        lazyLoad();

        // A reused view may still be attached to an earlier container and must be detached before
        // it is returned, since a view can have only one parent.
        ViewGroup parent = (ViewGroup) view.getParent();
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
        if (!isPrepared || !isVisible||hasLoadedOnce) {
            return;
        }
        onRefresh();
    }
    private void initView() {

        mListView = (XListView) view.findViewById(R.id.pager_newsListView);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.emptyLayout);
        // Pull-up loading is off; further pages come only from the scroll listener, when scrolling
        // stops on the last row.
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
                if (!AppUtils.isFastDoubleClick()) {
                    try {
                        // If the row's item is not a NewsEntity the cast throws, and the catch
                        // shows the no-data toast instead.
                        NewsEntity newsEntity = (NewsEntity) mListView.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        if (newsEntity != null) {
                            LogUtil.e(TAG,"newsEntity: "+newsEntity.getId()+"  : "+newsEntity.getType());
                            bundle.putString("catalogId", newsEntity.getId());
                            String type = newsEntity.getType();
                            // Any type other than catalog, null included, opens the detail screen
                            // with the item's title; catalog items open the sub-catalog screen
                            // with the item's name.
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
                // This is checked only when scrolling comes to rest, so each stop at the bottom
                // makes at most one onLoadMore call, and none while a page is still loading.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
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

        // With no network nothing is sent and isLoading is left unchanged; only the error state
        // and a toast are shown.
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
                    // An empty body takes the failure path with a null error, which also clears
                    // isLoading.
                    if (responseBody == null || responseBody.length < 1) {
                        onFailure(statusCode, headers, responseBody, null);
                        return;
                    }
                    try {
                        NewsBaseEntity bean = JSON.parseObject(new String(responseBody),NewsBaseEntity.class);
                        if (bean != null) {
                            // A non-zero code leaves the rows, the page counter and hasNextPage
                            // unchanged, and shows the server message only if there is one.
                            if(bean.getCode() != 0){
                                emptyLayout.setErrorType(1);
                                if (!StringUtils.isEmpty(bean.getMessage())) {
                                    AppUtils.showMyToast(activity,bean.getMessage());
                                }
                            }else{
                                hasNextPage = bean.getHasNext();
                                hasLoadedOnce = true;
                                // The page counter moves on only once its page has come.
                                NewsHomeFragment.this.requestPage = requestPage;
                                // A page 1 answer replaces what an earlier load of page 1 listed.
                                if(requestPage == 1 && mAdapter != null)mAdapter.clear();
                                setViewData(bean.getContents());
                            }

                        }
                    } catch (Exception e) {
                        // Parse errors and exceptions thrown by setViewData also end in onFailure,
                        // so the list still leaves its loading state.
                        onFailure(statusCode, headers, responseBody, e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.e(TAG,"onFailure: statusCode: "+statusCode+" error: "+(error != null ? error.getMessage() : null));
                    isLoading = false;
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
        // The adapter is created on the first reply with code 0 rather than in initView, so the
        // list has no adapter until then.
        if (mAdapter == null) {
            mAdapter = new NewsHomeAdapter(activity);
            mListView.setAdapter(mAdapter);
        }
        // A null or empty list sets error type 1 and shows a toast even for a later page, while
        // rows appended from earlier pages stay in the adapter.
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
        if(mAdapter != null)mAdapter.clear();
        hasLoadedOnce = false;
        requestPage = 1;
        // onLoad runs right after the request is queued, so the pull header is reset without
        // waiting for the reply.
        initData(requestPage,requestCount);
        onLoad();
    }

    @Override
    public void onLoadMore() {
        if (hasNextPage) {
            // Asks for the page after the last one received. With requestPage at 2 this requests
            // page 3, and if that request fails, the next call asks for page 3 again.
            initData(requestPage + 1, requestCount);
        } else {
            AppUtils.showMyToast(activity, R.string.tips_nomore);
        }
        onLoad();
    }

    private void onLoad() {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime("刚刚");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ImageLoader.getInstance() is a shared singleton, so this empties the memory cache for
        // every screen, not just for this list's images.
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
