/*
 * Registration screen: it collects phone, user name, email, verification code and a password typed
 * twice, asks BaoChunApi for a verification code, and submits the registration. Tapping the code
 * button disables it and starts a one-second countdown runnable on the static timeHandler, which
 * re-enables the button when the count runs out; onDestroy removes that runnable. Tapping register
 * runs checkUserInput, which checks the fields in a fixed order and, with a network, opens a
 * progress dialog and calls regist. The response callbacks of regist turn each result into a
 * message for the handler field, which closes the dialog and then either returns RESULT_OK and
 * leaves, or shows the error text.
 */
package com.fendador.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fendador.api.AsyncHttpHelper;
import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.been.RegisterEntity;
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
 * The activity itself is the click listener for the views wired in initViews, and onClick tells
 * them apart by reference.
 */
public class RegistActivity extends BaseActivity {
    private TextView tvAgreement;//关于条约
    private EditTextWithDel etPhone;//电话
    private EditTextWithDel etPwd;//密码
    private EditTextWithDel etPwd2;//确认密码
    private EditTextWithDel etName;//用户名
    private EditTextWithDel etEmail;//邮箱
    private EditText etVerificationCode;//验证码
    private TextView getVerificationCodeBtn;//获取验证码按钮

    private Button btnRegister;//注册按钮
    private TitleBar titleBar;//标题
    /**
     * Static, so one handler is shared by every instance of this activity; only the countdown
     * runnable is posted to it.
     */
    static Handler timeHandler = new Handler();

    // 验证码时间
    private int reTime = 45;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();

    }

    @Override
    protected void onStart() {
        super.onStart();
        titleBar = (TitleBar) findViewById(R.id.regist_TitleBar);
        titleBar.showCenterTitle(R.string.title_Register);
        titleBar.showBackBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runnable reposts itself each second until the count ends, so it is removed here to
        // stop it touching the button after the screen is gone.
        timeHandler.removeCallbacks(runnable);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvAgreement = (TextView) findViewById(R.id.tvAboutAgreement);
        tvAgreement.setOnClickListener(this);
        etPhone = (EditTextWithDel) findViewById(R.id.register_phone);
        etPwd = (EditTextWithDel) findViewById(R.id.register_password);
        etPwd2 = (EditTextWithDel) findViewById(R.id.register_password2);
        etName = (EditTextWithDel) findViewById(R.id.register_accounts);
        etEmail = (EditTextWithDel) findViewById(R.id.register_email);
        etVerificationCode = (EditText) findViewById(R.id.register_VerificationCode);
        getVerificationCodeBtn = (TextView) findViewById(R.id.register_getVerificationCode_btn);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only these two views start an action; any other view
        // routed here does nothing.
        if (v == btnRegister) {//注册
            checkUserInput();
        } else if (v == getVerificationCodeBtn) {//获取验证码
            getVerificationCode();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {

        // Only emptiness is checked before the request; the mobile-format check runs only in
        // checkUserInput.
        final String mobile = etPhone.getText().toString().trim();
        if (AppUtils.checkNetWork()) {
            if (!StringUtils.isEmpty(mobile)) {
                // The guard keeps a second countdown from starting while one runs, and the button
                // stays disabled until the runnable restores it; the request below is sent
                // whenever this method gets past the empty check.
                if (getVerificationCodeBtn != null && getVerificationCodeBtn.isClickable()) {
                    getVerificationCodeBtn.setBackgroundResource(R.drawable.actionsheet_single_pressed);
                    getVerificationCodeBtn.setClickable(false);
                    getVerificationCodeBtn.setEnabled(false);
                    // The first tick comes one second from now; after that the runnable schedules
                    // itself.
                    timeHandler.postDelayed(runnable, 1000);
                }
                try {
                    BaoChunApi.getVerificationCode(mobile, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            LogUtil.e(TAG, "mobile==" + mobile + "  : data:" + new String(responseBody));
                            JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                            // Code 0 means success; any other code is passed into onFailure with
                            // the code as statusCode and the server message as the Throwable, so
                            // both cases show the server text as a toast.
                            int code = jsonObject.getIntValue("code");
                            String message = jsonObject.getString("message");
                            if (code != 0) {
                                onFailure(code, headers, responseBody, new Throwable(message));
                                return;
                            }
                            // On success the server's own message is what the user sees.
                            showMyToast(message);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            showMyToast(error.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Focus is moved to the phone field first so the inline error shows next to it.
                getFocuse(etPhone);
                etPhone.setError(getResources().getString(R.string.tips_phoneisNull));
            }

        } else {
            showMyToast("亲，您还没有联网!");
        }

    }

    /**
     * 校验用户输入
     */
    private void checkUserInput() {
        //获取输入框值
        String phone = etPhone.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String verCode = etVerificationCode.getText().toString().trim();
        String password2 = etPwd2.getText().toString().trim();

        // Checks stop at the first failure, in this order: empty phone, name, email, code, then
        // phone format, email format, empty password, password match; only the two password
        // failures set an inline error, the rest show a toast.
        if (!StringUtils.isEmpty(phone)) {//判断电话是否为空
            if (!StringUtils.isEmpty(name)) {//判断用户名是否为空
                if (!StringUtils.isEmpty(email)) {//判断邮箱是否为空
                    if (!StringUtils.isEmpty(verCode)) {//判断验证码是否为空
                        if (StringUtils.isMobile(phone)) {//电话是否符合规范
                            if (StringUtils.isEmail(email)) {//邮箱是否复合规范
                                if (!password.isEmpty()) {//密码是否为空
                                    // The password is already known to be non-empty here, so a
                                    // match also proves the confirmation field is non-empty.
                                    if (password.equals(password2)) {//判断两次密码输入是否一致
                                        // The dialog opens before the network check, so the
                                        // offline branch must close it again.
                                        openProgressDialog(R.string.tips_isSubmiting, false);
                                        if (AppUtils.checkNetWork()) {
                                            regist(name, password, phone, verCode, email);
                                        } else {
                                            closeProgressDialog();
                                            showMyToast("亲，您还没有联网!");
                                        }

                                    } else {
                                        etPwd2.setError(getResources().getString(R.string.tips_pwdisNotDiff));
                                    }
                                } else {
                                    etPwd.setError(getResources().getString(R.string.tips_pwdisNull));
                                }

                            } else {
                                showMyToast(R.string.tips_format_email_notTrue);
                            }
                        } else {
                            showMyToast(R.string.tips_format_phone_notTrue);
                        }
                    } else {
                        showMyToast(R.string.tips_verCodeisNull);
                    }

                } else {
                    showMyToast(R.string.tips_emailisNull);
                }

            } else {
                showMyToast(R.string.tips_acountisnull);
            }
        } else {
            showMyToast(R.string.tips_phoneisNull);
        }
    }

    /**
     * 设置焦点
     *
     * @param editText
     */
    private void getFocuse(EditText editText) {
        // Both focus flags are set first because requestFocus does nothing in touch mode on a view
        // that is not focusable in touch mode.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * 注册
     *
     * @param name      用户名
     * @param password  密码
     * @param phone     电话
     * @param verCode   验证码
     * @param email     邮箱
     */
    private void regist(String name, String password, String phone, String verCode, String email) {
        // Runs while the progress dialog opened by checkUserInput is still showing; it is closed
        // directly on an empty body and otherwise by the handler, which closes it for each message
        // it receives.
        try {
            BaoChunApi.regist(name, password, phone, verCode, email, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.e(TAG, "  jsondate " + (responseBody == null ? "" : new String(responseBody)));
                    // A null or empty body is treated as a failed registration and is not parsed.
                    if (responseBody == null || responseBody.length < 1) {
                        closeProgressDialog();
                        showMyToast(R.string.tips_regist_failed);
                        return;
                    }
                    // fastjson maps the response fields onto RegisterEntity; getCode is an Integer
                    // and is unboxed below.
                    RegisterEntity registerResult = JSON.parseObject(new String(responseBody), RegisterEntity.class);
                    if (registerResult != null) {
                        if (registerResult.getCode().intValue() == 0) {
                            UserEntity userEntity = registerResult.getMember();
                            if (userEntity != null) {
                                // The token from getTk is passed through CyptoUtils.encode with
                                // AsyncHttpHelper.BC_PRIVATE_TOKEN and kept as the PRIVATE_TOKEN
                                // property, and the member is then saved as the login info, so the
                                // new user counts as logged in once the screen closes.
                                AppContext.getInstance().setProperty(AsyncHttpHelper.PRIVATE_TOKEN,
                                        CyptoUtils.encode(AsyncHttpHelper.BC_PRIVATE_TOKEN, registerResult.getTk()));
                                AppContext.getInstance().saveLoginInfo(userEntity);
                                showMyToast(R.string.tips_regist_success);
                                // The one second delay lets the success toast show before message
                                // ERR_NO closes the screen.
                                handler.sendEmptyMessageDelayed(Constant.ERR_NO, 1000L);
                            } else {
                                // ERR_NOTFOUND matches no case in handleMessage, so it only closes
                                // the progress dialog.
                                handler.sendEmptyMessage(Constant.ERR_NOTFOUND);
                            }
                        } else {
                            // A non-zero code goes through the same path as a transport failure: a
                            // Constant.ERROR message carrying the server text.
                            onFailure(registerResult.getCode(), headers, responseBody, new Throwable(registerResult.getMessage()));
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The error text travels in msg.obj to the handler, which closes the dialog
                    // and shows it as a toast.
                    Message msg = Message.obtain();
                    msg.what = Constant.ERROR;
                    msg.obj = error.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码倒计时
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count, shows it, and posts itself again one second later. From
            // the initial 45, the button shows 44 at one second and 0 at 45 seconds, and the tick
            // at 46 seconds takes the branch below.
            if (reTime > 0) {
                reTime--;
                getVerificationCodeBtn.setText(reTime + "");
                timeHandler.postDelayed(this, 1000);
            } else {
                // Reset to 60, so every countdown after the first one starts from 60 rather than
                // 45.
                reTime = 60;
                if (getVerificationCodeBtn != null) {
                    getVerificationCodeBtn.setText(R.string.get_reVerificationCode);
                    getVerificationCodeBtn.setBackgroundResource(R.drawable.selector_loginbtn_bg);
                    getVerificationCodeBtn.setClickable(true);
                    getVerificationCodeBtn.setEnabled(true);
                }
            }
        }
    };
    /**
     * Every message first closes the progress dialog. ERR_NO means registered: return RESULT_OK and
     * go back. ERROR shows msg.obj as a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            // Null for ERR_NO and ERR_NOTFOUND; only ERROR carries a string.
            String returnData = (String) msg.obj;
            switch (msg.what) {
                case Constant.ERR_NO:
                    // The result is set before leaving so the calling screen receives RESULT_OK
                    // when this activity finishes.
                    setResult(RESULT_OK);
                    onBackPressed();
                    break;
                case Constant.ERROR:
                    showMyToast(returnData);
                    break;
            }
        }
    };

}
