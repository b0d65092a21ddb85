/*
 * Builds a left-side drawer menu on top of an activity and keeps its user header in step with the
 * login state. initSlidingMenu must run first: it creates and attaches the menu, and only then
 * looks up the header and row views that every other method uses. The header is redrawn by
 * setupUserView. That happens once at build time and again on each user-change broadcast. Opening
 * the drawer sends such a broadcast itself, so the redraw on open works only while registReceiver
 * is in effect. Taps are routed through onClick, and every target except the avatar header
 * requires a login.
 */
package com.fendador.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendador.app.AppContext;
import com.fendador.app.BroadcastController;
import com.fendador.app.R;
import com.fendador.been.UserEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.ImageOptions;
import com.fendador.utils.LogUtil;
import com.fendador.utils.ScreenUtils;
import com.fendador.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingMenuView implements View.OnClickListener {

	protected final String TAG = SlidingMenuView.class.getSimpleName();

	private Activity activity;

	/**
	 * The drawer created in initSlidingMenu. It stays null until that call, and every view lookup
	 * in initView goes through it.
	 */
	SlidingMenu localSlidingMenu;

	private AppContext myapp;

	private View slidingView;

	private ImageButton set_ibtn;

	/** extend the button ****/
	private RelativeLayout ll_favor;
	private RelativeLayout ll_subscribe;
	private RelativeLayout ll_commont;
	private RelativeLayout ll_push;

	private View headView;
	/**
	 * The header text block and the login prompt alternate: each setupUserView call makes one of
	 * them visible and the other gone.
	 */
	private View head_text_ll;
	private View login_tips_layout;

	private ImageView myAvatar;
	private TextView mId;

	private TextView mName;
	
	/**
	 * The menu is built and attached by initSlidingMenu, and the receiver stays unregistered until
	 * registReceiver is called.
	 */
	public SlidingMenuView(Activity context){
		activity = context;
		myapp = AppContext.getInstance();
	}

	public SlidingMenu initSlidingMenu() {
		this.slidingView = LayoutInflater.from(activity).inflate(R.layout.activity_menu_left, null);
		
		this.localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.LEFT);
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// set shadow width and image
		this.localSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		this.localSlidingMenu.setShadowDrawable(R.drawable.shape_slidemenu_shadow);
		// set fade degree
	    this.localSlidingMenu.setFadeDegree(0.35f);
		this.localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
	 	// Worked example: a 1080 px wide screen gives (int)(1080 * 0.228) = 246 as the behind
	 	// offset. A non-positive width falls back to the dimension resource.
	 	int width =  ScreenUtils.getScreenWidth(activity);
		if (width > 0) {
			int left_paddingright = (int) (width * 0.228);
			localSlidingMenu.setBehindOffset(left_paddingright);
		}else{
			localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
		// set the menu view
		localSlidingMenu.setMenu(this.slidingView);
		
		// 添加监听,启动抽屉后刷新侧滑菜单
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// This sends FLAG_USER_AVATAR_CHANGED. The receiver below shows no toast for that
				// code, so opening the menu only reloads the header.
				AppUtils.sendUserChangeBroadCast(activity, Constant.FLAG_USER_AVATAR_CHANGED);
			}
		});
		
		localSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
			}
		});
		// Runs after setMenu because the lookups search the menu's hierarchy, which holds the
		// inflated layout only once it is set as the menu. Calling it earlier would find null
		// views and fail on the first setOnClickListener.
		initView();
		return localSlidingMenu;
	}
	
	/****
	 * 注册监听一定要与解除监听相对应！！！
	 */
	public void unRegisterReceiver(){
		// Must receive the same receiver object that registReceiver registered, which is the
		// single mUserChangeReceiver field.
		BroadcastController.unregisterReceiver(activity, mUserChangeReceiver);
		LogUtil.d(TAG, "取消注册监听");
	}

	/***
	 * 注册广播
	 */
	public void registReceiver() {
		LogUtil.d(TAG, "注册监听");
		BroadcastController.registerUserChangeReceiver(activity, mUserChangeReceiver);
	}

	private void initView() {

		set_ibtn = (ImageButton) localSlidingMenu.findViewById(R.id.menu_bottom_setBtn);
		set_ibtn.setOnClickListener(this);

		login_tips_layout = localSlidingMenu.findViewById(R.id.menu_myinfo_login_tipsLayout);
		head_text_ll = localSlidingMenu.findViewById(R.id.menu_myinfo_Headview_text_ll);

		headView = localSlidingMenu.findViewById(R.id.menu_myinfo_HeadView);
		myAvatar = (ImageView) localSlidingMenu.findViewById(R.id.menu_myinfo_Avatar);
		mId = (TextView) localSlidingMenu.findViewById(R.id.menu_myinfo_id);
		mName = (TextView) localSlidingMenu.findViewById(R.id.menu_myinfo_name);

		ll_favor = (RelativeLayout) localSlidingMenu.findViewById(R.id.menu_myinfo_Favor);
		ll_subscribe = (RelativeLayout) localSlidingMenu.findViewById(R.id.menu_myinfo_Subscribe);
		ll_commont = (RelativeLayout) localSlidingMenu.findViewById(R.id.menu_myinfo_Commont);
		ll_push = (RelativeLayout) localSlidingMenu.findViewById(R.id.menu_myinfo_Push);

		ll_favor.setOnClickListener(this);
		ll_subscribe.setOnClickListener(this);
		ll_commont.setOnClickListener(this);
		ll_push.setOnClickListener(this);
		// 头像
		headView.setOnClickListener(this);
		setupUserView(true);
	}
	
	/**
	 * With reflash false, only visibility and the fixed prompt text change, and the avatar and
	 * name are left untouched; every call in this class passes true. When logged in but
	 * getLoginInfo returns null, it returns after the visibility switch and keeps the previous
	 * avatar and name.
	 */
	private void setupUserView(boolean reflash) {
		// not logined
		if (!myapp.isLogin()) {
			myAvatar.setImageResource(R.drawable.ic_default_avatar);
			mId.setText("");
			mName.setText("");
			head_text_ll.setVisibility(View.GONE);
			login_tips_layout.setVisibility(View.VISIBLE);

		} else {
			login_tips_layout.setVisibility(View.GONE);
			head_text_ll.setVisibility(View.VISIBLE);
			mId.setText("点我修改头像");
			if (reflash) {
				UserEntity user = AppContext.getInstance().getLoginInfo();
				if (user == null) {
					return;
				}
				String photo = "";
				// An avatar URL equal to the literal text "null" is treated like a missing one, so
				// the default avatar is shown instead of loading that text.
				if (user.getAvatarUrl() != null && !user.getAvatarUrl().equals("null")) {
					photo = user.getAvatarUrl();
				}
				if (StringUtils.isEmpty(photo)) {
					myAvatar.setImageResource(R.drawable.ic_default_avatar);
				} else {
					ImageLoader.getInstance().displayImage(user.getAvatarUrl(), myAvatar, ImageOptions.getAvatarOption());
				}
				// The name is set only when non-empty, so an empty username leaves whatever name
				// is already on screen.
				if (!StringUtils.isEmpty(user.getUsername())) {
					mName.setText(user.getUsername());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; any id not listed is ignored.
		switch (v.getId()) {
			case R.id.menu_bottom_setBtn:// 设置
				onClickSetting();
				break;
			case R.id.menu_myinfo_HeadView:// 头像
				onClickHead();
				break;
			case R.id.menu_myinfo_Subscribe:// 订阅
				onClickSubscribe();
				break;
			case R.id.menu_myinfo_Push:// 发布的
				onClickPush();
				break;
			case R.id.menu_myinfo_Favor:// 收藏
				onClickFavor();
				break;
			case R.id.menu_myinfo_Commont:// 评论
				onClickCommont();
				break;
		}
	}

	/***
	 * 点击我发布的
	 */
	private void onClickPush() {
		// Same login gate as the other rows: a signed-out user gets a toast and stays on the menu.
		if (!myapp.isLogin()) {
			AppUtils.showMyToast(activity, R.string.tips_please_login);
		} else {
			AppUtils.startToMyPushAct(activity);
		}
	}

	/***
	 * 点击我的评论
	 */
	private void onClickCommont() {
		if (!myapp.isLogin()) {
			AppUtils.showMyToast(activity, R.string.tips_please_login);
		} else {
			AppUtils.startToMyCommentAct(activity);
		}
	}

	private void onClickHead() {
		 // Unlike the rows, a signed-out tap here opens the login screen rather than showing a
		 // toast.
		 if (myapp.isLogin()) {//跳转到个人信息页面
			 AppUtils.startToUserAvatorAct(activity, null);
		 } else {//跳转到登陆界面
			 AppUtils.startToLoginAct(activity);
		 }
	}

	private void onClickFavor() {
		if (!myapp.isLogin()) {
			AppUtils.showMyToast(activity, R.string.tips_please_login);
		} else {
			AppUtils.startToMyCollectAct(activity);
		}
	}

	private void onClickSetting() {
		if (!myapp.isLogin()) {
			AppUtils.showMyToast(activity, R.string.tips_please_login);
		} else {
			AppUtils.startToSettingAct(activity);
		}
	}

	private void onClickSubscribe() {
		if (!myapp.isLogin()) {
			AppUtils.showMyToast(activity, R.string.tips_please_login);
		} else {
			AppUtils.startToMySubscribeAct(activity);
		}
	}
	
	/**
	 * Created once per instance as a field, so registering and unregistering refer to the same
	 * object.
	 */
	private BroadcastReceiver mUserChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to FLAG_UNLOGIN, so it gets the same toast as an explicit FLAG_UNLOGIN.
			int receiveCode = intent.getIntExtra(BroadcastController.ACTION_USERCHANGE, Constant.FLAG_UNLOGIN);
			LogUtil.d(TAG, "收到用户账号变化的广播。。。  receiveCode="+receiveCode);
			if (receiveCode == Constant.FLAG_LOGIN) {
				AppUtils.showMyToast(activity, "登录成功");
			} else if (receiveCode == Constant.FLAG_UNLOGIN) {
				AppUtils.showMyToast(activity, "已退出登录");
			}
			// Runs for every code, including FLAG_USER_AVATAR_CHANGED sent when the drawer opens,
			// so the header reloads from the current login info each time.
			setupUserView(true);
		}
	};

}
