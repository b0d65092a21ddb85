/*
 * Checks the account and password fields and sends them with BaoChunApi.login. On code 0 it stores
 * the encoded token, the member info and the account and password in AppContext, broadcasts the
 * login and finishes with RESULT_OK. Registration is opened from here, and coming back already
 * logged in ends the screen the same way. Leaving with back while logged out finishes every
 * registered screen.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.AsyncHttpHelper;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.AppManager;
import com.fendador.app.R;
import com.fendador.been.UserEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.CyptoUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.view.EditTextWithDel;
import com.fendador.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 登录：成功后保存令牌与用户信息，发送登录广播并以RESULT_OK返回
 */
public class LoginActivity extends BaseActivity {
	private EditTextWithDel etAccount;
	private EditTextWithDel etPwd;
	private Button btnLogin;
	private TextView tvRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	protected void onStart() {
		// The title bar is set up in onStart, so it is set again each time the screen becomes
		// visible.
		super.onStart();
		TitleBar titleBar = (TitleBar) findViewById(R.id.login_titleBar);
		titleBar.showCenterTitle(R.string.login_title);
		titleBar.showBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从注册等界面返回时已登录：与自己登录成功后一样通知并以RESULT_OK返回
		if (AppContext.getInstance().isLogin()) {
			AppUtils.sendUserChangeBroadCast(this, Constant.FLAG_LOGIN);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		etAccount = (EditTextWithDel) findViewById(R.id.login_account);
		etPwd = (EditTextWithDel) findViewById(R.id.login_password);
		btnLogin = (Button) findViewById(R.id.login_btn);
		tvRegist = (TextView) findViewById(R.id.login_regist);
		btnLogin.setOnClickListener(this);
		tvRegist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			checkInput();
		} else if (v == tvRegist) {
			AppUtils.startToRegistAct(this);
		}
	}

	@Override
	public void onBackPressed() {
		// 主界面每次onResume都会要求登录，未登录时返回即退出程序
		if (!AppContext.getInstance().isLogin()) {
			// Happens only when logged out; a back press while logged in just closes this screen.
			AppManager.getAppManager().finishAllActivity();
		}
		super.onBackPressed();
	}

	private void checkInput() {
		// Both values are trimmed, so the trimmed password is the one sent and later saved.
		String account = etAccount.getText().toString().trim();
		String password = etPwd.getText().toString().trim();
		// The checks stop at the first failure: account, then password, then network.
		if (StringUtils.isEmpty(account)) {
			showMyToast(R.string.tips_acountisnull);
		} else if (StringUtils.isEmpty(password)) {
			showMyToast(R.string.tips_pwdisNull);
		} else if (!AppUtils.checkNetWork()) {
			showMyToast(R.string.tips_network_not_connected);
		} else {
			login(account, password);
		}
	}

	private void login(final String account, final String password) {
		openProgressDialog(R.string.tips_isLogining, false);
		try {
			BaoChunApi.login(account, password, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					closeProgressDialog();
					String body = responseBody == null ? "" : new String(responseBody);
					LogUtil.e(TAG, "login: " + body);
					JSONObject json = JSON.parseObject(body);
					if (json == null) {
						showMyToast(R.string.tips_login_failed);
						return;
					}
					// A non-zero code shows the server's message and leaves the entered values in
					// place.
					if (json.getIntValue("code") != 0) {
						showMyToast(json.getString("message"));
						return;
					}
					// The member info arrives as a nested JSON string under "member".
					UserEntity member = JSON.parseObject(json.getString("member"), UserEntity.class);
					AppContext ac = AppContext.getInstance();
					// The token from "tk" is stored only in encoded form, with
					// AsyncHttpHelper.BC_PRIVATE_TOKEN as the key.
					ac.setProperty(Constant.PROP_KEY_PRIVATE_TOKEN,
							CyptoUtils.encode(AsyncHttpHelper.BC_PRIVATE_TOKEN, json.getString("tk")));
					ac.saveLoginInfo(member);
					ac.saveAccountPwd(account, password);
					// The broadcast goes out before finish so that listening screens switch to the
					// logged-in state.
					AppUtils.sendUserChangeBroadCast(LoginActivity.this, Constant.FLAG_LOGIN);
					// RESULT_OK tells a caller that started this screen for a result that the
					// login succeeded.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					closeProgressDialog();
					showMyToast(R.string.tips_login_failed);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressDialog();
			showMyToast(R.string.tips_login_failed);
		}
	}
}
