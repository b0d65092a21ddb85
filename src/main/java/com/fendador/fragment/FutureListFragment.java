/*
 * Shows one market's futures as a pull-to-refresh list inside a pager page, loading it from the
 * server once the page is built and visible. The market code and name arrive as fragment
 * arguments; onRefresh passes the code to getFutureList, whose callback stores the parsed entities
 * in futureList and, in onFinish, hands them to setViewData for the adapter and empty layout.
 * isPrepared and hasloadOnce gate lazyLoad, so a page fetches once it is shown, and again only on
 * a pull or a tap on the empty layout. Tapping a row opens the detail screen for that row's code.
 */
package com.fendador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.adapter.FutureListAdapter;
import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.FutureListEntity;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.EmptyLayout;
import com.fendador.widget_listview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 期货ViewPager 的Fragment列表
 */
public class FutureListFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Argument key for the market code; FuturesFragment's pager adapter fills it, and row clicks
	 * reuse it in the detail screen's bundle.
	 */
	public static final String CODE="code";
	private String code;
	private String name;
	private XListView xlistView;  
	private EmptyLayout emptyLayout;
	/**
	 * isPrepared turns true once the views exist; hasloadOnce turns true only after a successful
	 * parse and is reset by each refresh, so lazyLoad keeps trying on every new view until one
	 * load works.
	 */
	private boolean isPrepared,hasloadOnce;  
	private FutureListAdapter adapter=null;
	/**
	 * Last list parsed from a successful response; a later failed request leaves it unchanged, so
	 * onFinish shows it again.
	 */
	private List<FutureListEntity>futureList;
	/**
	 * Root view kept across onCreateView calls, so a returning page reuses the inflated layout and
	 * its list.
	 */
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before creation, as the pager adapter does; a null bundle would
		// throw here.
		Bundle mBundle=getArguments();
		code=mBundle.getString(CODE);
		name=mBundle.getString("name");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 	// Inflates only the first time; later calls reuse this view while initView and
		 	// setListener run on it again.
		 	if(view==null){
		        view=LayoutInflater.from(getActivity()).inflate(R.layout.pager_future_list, null);
		 	}
	        initView(view);
	        setListener();
	        // Marking the view ready before lazyLoad lets a page that is already visible start
	        // loading now.
	        isPrepared=true;
	        lazyLoad();
	        // 复用的view可能仍挂在旧的父布局上
	        ViewGroup parentViewGroup=(ViewGroup) view.getParent();
	        if(parentViewGroup!=null){
	        	parentViewGroup.removeView(view);
	        }
		return view;
	}
	private void initView(View v) {
		emptyLayout = (EmptyLayout) v.findViewById(R.id.emptyLayout);
		xlistView= (XListView) v.findViewById(R.id.future_xlistView);
		// Only pull-to-refresh is enabled; onLoadMore just stops the indicators.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
	}
	private void setListener() {
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
					// A tap that AppUtils.isFastDoubleClick reports as too quick is dropped before
					// any lookup.
					if (AppUtils.isFastDoubleClick()) {
						return;
					}
						try {
							// getItemAtPosition uses the list's own position mapping; the null
							// check skips positions holding no entity.
							FutureListEntity future = (FutureListEntity) xlistView.getItemAtPosition(position);
							if (future != null) {
								String code = future.getCode();
								Bundle bundle = new Bundle();
								bundle.putString(CODE, code);
								// The name sent is this page's market name from its arguments,
								// paired with the tapped row's own code.
								bundle.putString("name", name);
								AppUtils.startToFutureDetailAct(activity, bundle, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				
			}
		});
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
	}
	@Override
	protected void lazyLoad() {
		// Loads only when the view is built, the page is visible and no load has succeeded;
		// returning to a page after a failed fetch loads again, after a successful one it does
		// not.
		if(!isPrepared||!isVisible||hasloadOnce){  
            return;  
        }
		onRefresh();
	}
	/***
	 * 获取期货列表信息
	 */
	private void getFutureList(String market) {
		// No request is sent without network or a market code, so onFinish never runs and the
		// adapter onRefresh already cleared stays empty.
		if (!AppUtils.checkNetWork()) {
			emptyLayout.setErrorType(1);
			return;
		}
		if (StringUtils.isEmpty(market)) {
			AppUtils.showMyToast(activity, R.string.tips_not_getcontent);
			return;
		}
		try {
			BaoChunApi.getFuturesList(market, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int backCode, Header[] headers, byte[] responsbody) {
					LogUtil.e(TAG, "code: "+code+"name: "+ name + " -responsbody: " + (responsbody == null ? "" : new String(responsbody)));
					// An empty or missing body is routed to onFailure by hand; onFinish still
					// follows.
					if (responsbody != null && responsbody.length >= 1) {
						JSONObject jobj = JSON.parseObject(new String(responsbody));
						// A non-zero code is a server-side refusal: its message, if any, is
						// toasted and futureList is left untouched.
						if (jobj.getIntValue("code") != 0) {
							String message = jobj.getString("message");
							if (!StringUtils.isEmpty(message)) {
								AppUtils.showMyToast(activity, message);
							}
							emptyLayout.setErrorType(1);
							return;
						}
						String futuresList = jobj.getString("futuresList");
						futureList = JSON.parseArray(futuresList, FutureListEntity.class);
						// Only this path marks the page loaded, so failures leave lazyLoad free to
						// try again.
						hasloadOnce=true;
					}else {
						onFailure(backCode, headers, responsbody, null);
					}
				}

				@Override
				public void onFinish() {
					// onFinish follows both success and failure, so the list and empty state are
					// settled here. The adapter is cleared and the last loaded list, if any, is
					// shown again, so overlapping refreshes list it once.
					super.onFinish();
					if (adapter != null)
						adapter.clear();
					setViewData(futureList);
				}

				@Override
				public void onFailure(int backCode, Header[] headers, byte[] responsbody, Throwable throwable) {
					emptyLayout.setErrorType(1);
					LogUtil.e(TAG, "backcode: " + backCode);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/***
	 * 加载列表数据
	 * 
	 * @param futureList
	 */
	protected void setViewData(List<FutureListEntity> futureList) {
		// The adapter is created on first use after each onDestroyView drops the field, and is set
		// on the list again.
		if (adapter == null) {
			adapter = new FutureListAdapter(activity);
			xlistView.setAdapter(adapter);
		}
		// A null or empty list gives error type 1 and a toast, the same state used for request
		// failures.
		if (futureList!=null&&futureList.size() > 0) {
			// The adapter appends, so onFinish clears it first to avoid duplicate rows.
			adapter.appendToList(futureList);
			emptyLayout.setErrorType(4);
		} else {
			emptyLayout.setErrorType(1);
			AppUtils.showMyToast(activity, R.string.tips_not_getcontent);
		}
	}
	@Override
	public void onRefresh() {
		// A null code, from arguments without CODE, shows the error state instead of requesting.
		if (code!=null) {
			if (adapter != null)
				adapter.clear();
			hasloadOnce=false;
			getFutureList(code);
			
		} else {
			emptyLayout.setErrorType(1);
			AppUtils.showMyToast(activity, "获取失败");
		}
		// The refresh header stops at once, not when the response arrives; the callback fills the
		// list later.
		onLoad();
	}
	@Override
	public void onLoadMore() {
		onLoad();
	}
	private void onLoad() {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime("刚刚");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the adapter reference is dropped; view and xlistView are kept for reuse, and the
		// next setViewData builds a new adapter.
		if(adapter!=null){
			adapter=null;
		}
	}
}
