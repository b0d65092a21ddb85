/*
 * Holds the start layout for 1500 ms through a Handler on the main thread, then hands off to
 * AppUtils.startToMainAct; on first start it also creates the desktop shortcut before the wait
 * begins. The delayed Runnable is kept in a field so that onDestroy can cancel the same instance
 * that was posted.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.os.Handler;

import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.utils.AppUtils;

/**
 * 启动页：停留片刻后进入主界面，首次启动时创建桌面快捷方式
 */
public class AppStartActivity extends BaseActivity {

	private final Handler handler = new Handler();

	private final Runnable toMain = new Runnable() {
		@Override
		public void run() {
			AppUtils.startToMainAct(AppStartActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		if (AppContext.getInstance().isFristStart()) {
			// 快捷方式指回本页
			AppUtils.createDesktop(this);
		}
		handler.postDelayed(toMain, 1500);
	}

	@Override
	protected void onDestroy() {
		// 返回键离开启动页时不再进入主界面
		handler.removeCallbacks(toMain);
		super.onDestroy();
	}
}
