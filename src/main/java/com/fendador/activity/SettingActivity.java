/*
 * Settings screen with a notification switch, the app cache size, a row that clears the cache, and
 * a logout button. onResume reloads the switch from AppContext and starts a thread that measures
 * the cache; the clear row starts another thread. Both threads and the logout button report to the
 * handler field through integer codes, and it does the UI work: -1 and -2 are failures, 1 carries
 * the size text, 2 means cleared, 0 logs out and sends 11 half a second later to leave the screen.
 */
package com.fendador.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.utils.AppUtils;
import com.fendador.utils.LogUtil;
import com.fendador.view.SlipButton;
import com.fendador.view.TitleBar;

public class SettingActivity extends BaseActivity {
	private Button checklogoutBtn;
	private RelativeLayout clearCache;
	private TextView cacheSize;
	private SlipButton slipBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
		setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TitleBar titleView = (TitleBar) findViewById(R.id.setting_TitleBar);
		titleView.showCenterTitle( R.string.setting_title);
		titleView.showBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean isReceiveNotice = AppContext.getInstance().isReceiveNotice();
		// The switch is reloaded on each resume so it matches the stored preference.
		slipBtn.setCheck(isReceiveNotice);
		LogUtil.e(TAG, "CheckState:" + isReceiveNotice);
		getAppCacheSize();
	}

	@Override
	public void initViews() {
		super.initViews();
		checklogoutBtn = (Button) findViewById(R.id.setting_checkoutLogin);
		clearCache = (RelativeLayout) findViewById(R.id.setting_clearCache);
		cacheSize = (TextView) findViewById(R.id.setting_cacheSize);
		slipBtn = (SlipButton) findViewById(R.id.setting_splitbutton);
	}

	private void setListener() {
		checklogoutBtn.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		slipBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {// 通知状态改变
				if(CheckState) {
					AppUtils.showMyToast(SettingActivity.this, R.string.tips_notify_receive);
				} else {
					AppUtils.showMyToast(SettingActivity.this, R.string.tips_notify_not_receive);
				}
				// The new state is saved after its toast, so later resumes read it back through
				// isReceiveNotice.
				AppContext.getInstance().setConfigReceiveNotice(CheckState);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == checklogoutBtn) {
			// Logout goes through the handler so case 0 can schedule the delayed exit in case 11.
			handler.sendEmptyMessage(0);
		}
		if (v == clearCache) {
			clearAppCache(SettingActivity.this);
		}
	}

	/**
	 * 获取缓存大小
	 */
	private void getAppCacheSize() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Case 1 in the handler casts msg.obj to String, so the cache size must arrive
					// as text.
					msg.obj = AppContext.getInstance().getCacheSize();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 清除缓存
	 */
	private void clearAppCache(final Activity activity) {
		final AppContext ac = (AppContext)activity.getApplication();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ac.clearAppCache();
					msg.what = 2;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showMyToast("获取缓存失败");
				break;
			case -2:
				showMyToast("缓存清除失败");
				break;
			case 0:
				AppUtils.logout();
				// Leaves the screen 500 ms after logout.
				handler.sendEmptyMessageDelayed(11, 500L);
				break;
			case 1:
				String cacheSizeStr = (String) msg.obj;
				cacheSize.setText(cacheSizeStr);
				break;
			case 2:
				// The label is set to 0 directly; the cache is not measured again after clearing.
				cacheSize.setText("0");
				showMyToast("缓存清除成功");
				break;
			case 11:
				onBackPressed();
				break;
			}
		}
	};
}
