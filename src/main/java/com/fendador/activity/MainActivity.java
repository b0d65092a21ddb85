/*
 * Runs the main screen: a title bar, a sliding side menu and four tab fragments switched by a
 * radio group. Checking a radio button maps its id through tabIds to an index, and setSelection
 * hides every fragment in fragList, adds the chosen one on first use, shows it and updates the
 * title. currentItem holds the shown index, survives recreation through the saved-state bundle,
 * and is -1 while no tab has been shown. Each resume sends a logged-out user to the login screen.
 */
package com.fendador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendador.app.AppContext;
import com.fendador.app.AppManager;
import com.fendador.app.R;
import com.fendador.fragment.BaseFragment;
import com.fendador.fragment.ColumnFragment;
import com.fendador.fragment.FuturesFragment;
import com.fendador.fragment.NewsFragment;
import com.fendador.fragment.SupplyFragment;
import com.fendador.utils.AppUtils;
import com.fendador.utils.DoubleClickExitHelper;
import com.fendador.utils.LogUtil;
import com.fendador.view.SlidingMenuView;
import com.fendador.view.TitleBar;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {
	
	private SlidingMenu sMenu;
	private SlidingMenuView sMenuView;
	/**
	 * Tab fragments in radio-button order: index 0 news, 1 column, 2 supply/demand, 3 futures,
	 * matching tabIds and the cases in showTitleText.
	 */
	private ArrayList<BaseFragment> fragList;
	private RadioGroup radioGroup;
	private TitleBar titleBar;
	/**
	 * Right-hand title button returned by showRightImg; showTitleText makes it visible only on tab
	 * 2.
	 */
	private View title_publish;
	private DoubleClickExitHelper doubleExit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		fragList = new ArrayList<BaseFragment>();
		initViews();
		initSlidingMenu();
		initFragment();
		// Restores the tab shown before the activity was recreated, using the key written in
		// onSaveInstanceState.
		if (savedInstanceState != null)
			setSelection(savedInstanceState.getInt("currentItem"));
		doubleExit = new DoubleClickExitHelper(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// currentItem starts at -1 (unless onCreate selected the saved tab), so the first call falls
		// into the out-of-range branch, picks tab 0 and checks the first radio button. Later calls
		// with the same tab change nothing.
		setSelection(currentItem);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen while logged out opens the login
		// screen again.
		boolean isLogin = AppContext.getInstance().isLogin();
		if(!isLogin){
			AppUtils.startToLoginAct(this);
		}
	}
	
	SupplyFragment supply;
	ColumnFragment column;
	NewsFragment news;
	FuturesFragment futures;
	/**
	 * Keeps the first attached fragment of each type, for example one the fragment manager
	 * restores along with the activity, so that initFragment reuses it instead of creating a
	 * second instance of the same tab.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if(supply == null && fragment instanceof SupplyFragment) {
			supply = (SupplyFragment) fragment;
		} else if(column == null && fragment instanceof ColumnFragment) {
			column = (ColumnFragment)fragment;
		} else if(news == null && fragment instanceof NewsFragment) {
			news = (NewsFragment)fragment;
		} else if(futures == null && fragment instanceof FuturesFragment) {
			futures = (FuturesFragment)fragment;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentItem", currentItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("main", "requestCode= " + requestCode + " resultCode=" + resultCode + "   " + data);
	}

	/**
	 * Returns true without inflating anything, so no items are added to the options menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initSlidingMenu() {
		sMenuView = new SlidingMenuView(this);
		sMenu = sMenuView.initSlidingMenu();
		// The receiver registered here is unregistered in onDestroy.
		sMenuView.registReceiver();
	}
	
	public void showLeftMenu(View view){
		sMenu.toggle();
	}

	private void showTitleText(int i) {
		if(title_publish != null && title_publish.getVisibility() == View.VISIBLE) {
			title_publish.setVisibility(View.GONE);
		}
		switch (i) {
		case 0:
			titleBar.showCenterTitle(R.string.title_news);
			break;
		case 1:
			titleBar.showCenterTitle(R.string.title_column);
			break;
		case 2:
			titleBar.showCenterTitle(R.string.title_suplay_demand);
			// Only the supply/demand tab shows the publish button; every other tab hides it
			// because of the check at the top of this method.
			title_publish.setVisibility(View.VISIBLE);
			break;
		case 3:
			titleBar.showCenterTitle(R.string.title_futures);
			break;
		}
	}

	
	/**
	 *	标题栏布局
	 */
	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.main_titleBar);
		radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		setListener();
	}

	/**
	 *	设置监听
	 */
	private void setListener() {
		// Publishing from the title button requires a login; otherwise only a toast is shown.
		title_publish = titleBar.showRightImg(
				getResources().getDrawable(android.R.drawable.ic_input_add),
				R.drawable.selector_title_imgbtn_bg, new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						boolean isLogin = AppContext.getInstance().isLogin();
						if(isLogin) {
							toPublish(arg0);
						} else {
							AppUtils.showMyToast(MainActivity.this, R.string.tips_please_login);
						}
					}
				});
		titleBar.showLeftImg(
				getResources().getDrawable(R.drawable.ic_showmenu_btn_normal),
				R.drawable.selector_title_imgbtn_bg, new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showLeftMenu(arg0);
					}
				});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id not found in tabIds is ignored and leaves the current tab
				// unchanged.
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						setSelection(i);
						break;
					}
				}
			}
		});
	}
	
	/**
	 *	跳转到发布页
	 * @param view
	 */
	public void toPublish(View view){
		AppUtils.startToPublishAct(this);
	}

	/**
	 * Fields filled by onAttachFragment are reused; a missing fragment is created here. The list
	 * order must stay news, column, supply, futures to match tabIds.
	 */
	private void initFragment() {
		if(column == null) {
			column = new ColumnFragment();
		}
		if(news == null) {
			news = new NewsFragment();
		}
		if(futures == null) {
			futures = new FuturesFragment();
		}
		
		if (fragList != null) {
			fragList.add(news);
			fragList.add(column);
			fragList.add(supply == null ? new SupplyFragment() : supply);
			fragList.add(futures);
		}
	}

	private int[] tabIds = new int[] {
					R.id.main_radio_News,
					R.id.main_radio_Column,
					R.id.main_radio_Supply,
					R.id.main_radio_Futures };
	/**
	 * -1 means no tab is shown yet, so the first setSelection always differs from it and commits.
	 */
	private int currentItem = -1;

	private void setSelection(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		hideFragment(ft);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// An out-of-range index, including the initial -1, falls back to tab 0. If checking the
		// first button changes the checked button, the group listener can run setSelection(0)
		// first; this call then finds currentItem already 0 and commits nothing.
		if (index >= fragList.size() || index < 0) {
			index = 0;
			if(radioGroup != null && radioGroup.getChildCount() > 0)
				((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		}
		// The hide operations above only take effect when the transaction is committed, so
		// re-selecting the current tab changes nothing. Example: going from tab 0 to tab 2 hides
		// all four fragments, adds SupplyFragment under its class name if needed, shows it,
		// commits and sets currentItem to 2.
		if (currentItem != index) {
			showTitleText(index);
			if (fragList != null && fragList.size() >= 1) {
				Fragment f = fragList.get(index);
				// Each fragment is added to the container only once; later selections just show it
				// again.
				if (!f.isAdded()) {
					ft.add(
							R.id.main_ll_container,
							f, f.getClass().getName());
				}
				ft.show(f);
				ft.commit();
				currentItem = index;
			}
		}
	}

	private void hideFragment(FragmentTransaction ft) {
		int count = fragList.size();
		for (int i = 0; i < count; i++) {
			// Null entries are skipped so the loop cannot fail on an empty slot.
			if(fragList.get(i) != null)
				ft.hide(fragList.get(i));
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// Back closes an open side menu first; only when the menu is closed does the
			// double-press exit helper handle the key.
			if(sMenu != null && sMenu.isMenuShowing()){
				sMenu.showContent();
				retValue = true;
			} else{
				retValue = doubleExit.onKeyDown(keyCode, event);
			}
		}else{
			retValue = super.onKeyDown(keyCode, event);
		}
		
		return retValue;
	}


	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initSlidingMenu before the activity is torn down.
		sMenuView.unRegisterReceiver();
		super.onDestroy();
	}



}
