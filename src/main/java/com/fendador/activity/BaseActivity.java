/*
 * Every screen built on this class registers itself with AppManager in onCreate, so a single call
 * there can finish the whole app. Toasts go through AppUtils with this screen as the context. The
 * progress helpers let a request open a dialog before it starts and close it from any of its
 * callbacks.
 */
package com.fendador.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.fendador.app.AppManager;
import com.fendador.utils.AppUtils;

/**
 * Base of the app's screens: a shared progress dialog, toasts, and the initViews/initData hooks
 * that each subclass calls itself after setContentView.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * The log tag comes from the runtime class, so each subclass logs under its own simple name.
	 */
	protected String TAG = getClass().getSimpleName();

	/** One dialog per screen, reused by every openProgressDialog call. */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	protected void initViews() {
	}

	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	protected void showMyToast(int resId) {
		AppUtils.showMyToast(this, resId);
	}

	protected void showMyToast(String msg) {
		AppUtils.showMyToast(this, msg);
	}

	protected void openProgressDialog(int resId, boolean cancelable) {
		openProgressDialog(getString(resId), cancelable);
	}

	/**
	 * Calling this again while the dialog is up only changes its text and cancel rules; the dialog
	 * is never shown twice.
	 */
	protected void openProgressDialog(String msg, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(cancelable);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog was ever opened or the dialog is already closed, so every
	 * callback path may call it.
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
