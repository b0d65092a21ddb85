/*
 * Static helpers shared across the app: click debouncing, a single reused custom Toast, a network
 * check, a persistent app id, login state, a desktop shortcut and screen navigation. Most startTo*
 * methods pass through openActivity to startPreviewActivity. That method posts the start to the
 * main looper and applies a right-slide transition. Request code 0 means a plain startActivity;
 * any other value means startActivityForResult. The login and comment-list screens are started
 * directly, with a bottom-slide transition instead. lastClickTime and mToast are static, so every
 * screen shares the debounce window and the toast.
 */
package com.fendador.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendador.activity.AppStartActivity;
import com.fendador.activity.ArticleDetailsActivity;
import com.fendador.activity.CommentListActivity;
import com.fendador.activity.FutureDetailActivity;
import com.fendador.activity.LoginActivity;
import com.fendador.activity.MainActivity;
import com.fendador.activity.MoreCatalogListActivity;
import com.fendador.activity.MyCollectActivity;
import com.fendador.activity.MyCommentActivity;
import com.fendador.activity.MyPushActivity;
import com.fendador.activity.MySubscribeActivity;
import com.fendador.activity.PublishActivity;
import com.fendador.activity.RegistActivity;
import com.fendador.activity.SettingActivity;
import com.fendador.activity.SupplyDetailActivity;
import com.fendador.activity.UserAvatarChangeActivity;
import com.fendador.app.AppContext;
import com.fendador.app.BroadcastController;
import com.fendador.app.R;
import com.fendador.constacts.Constant;

import java.util.UUID;

public class AppUtils {
    // 用户最后点击的时间
    private static long lastClickTime;
    /**
     * One Toast is reused so each new message replaces the one on screen. It is created with the
     * context of the first showMyToast call.
     */
    private static Toast mToast;

    // 判断最后2次连续点击事件是否相差1.5秒
    public static boolean isFastDoubleClick() {
        // Only an accepted click updates lastClickTime, so the window counts from it. Example:
        // accepted at 10000 ms, then 11200 ms gives 1200 and is rejected, while 11600 ms gives
        // 1600 and is accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A negative difference, meaning the clock moved back, is accepted and resets the window.
        if (timeD >= 0 && timeD <= 1500) {

            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 关闭Toast显示
     */
    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     *
     * 点击一般提示
     *
     * @param resId
     */
    public static void showMyToast(final Context context, int resId) {

        // Resource id 0 shows nothing.
        if (resId != 0) {
            String msg = (String) context.getResources()
                    .getText(resId);
            showMyToast(context, msg);
        }
    }

    /**
     *
     * 点击一般提示
     *
     * @param text 提示内容
     */
    public static void showMyToast(final Context context, final String text) {

        // A new view is inflated on every call and put onto the shared toast.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast,
                null);
        TextView txt = (TextView) view.findViewById(R.id.toast_txt);
        txt.setText(text);
        if (mToast == null) {
            // 初始化
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        // Failures while showing are logged and printed, not thrown to the caller.
        try {
            mToast.setDuration(Toast.LENGTH_SHORT);
            // Centered, shifted 100 px up.
            mToast.setGravity(Gravity.CENTER, 0, -100);
            mToast.setView(view);
            mToast.show();
        } catch (Exception e) {
            LogUtil.d("AppUtil", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 检查网络情况
     *
     * @return true可用
     */
    public static boolean checkNetWork() {
        AppContext appContext = AppContext .getInstance();
        // Checks through the application singleton, so any caller can use it without a context.
        return SystemTool.checkNet(appContext);
    }

    /**
     * 发送用户变化广播
     *
     * @param context
     * @param flag
     */
    public static void sendUserChangeBroadCast(Context context, int flag) {
        BroadcastController.sendUserChangeBroadcase(context, flag);
    }

    /**
     * 获取系统Id
     *
     * @return
     */
    public static String getAppId() {
        AppContext appContext = AppContext.getInstance();
        // Generated once and stored under APP_UNIQUEID; later calls return the stored value until
        // that property is emptied.
        String uniqueID = appContext.getProperty("APP_UNIQUEID");
        if (StringUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            appContext.setProperty("APP_UNIQUEID", uniqueID);
        }
        return uniqueID;
    }

    /**
     * 判断当前系统版本是否兼容
     *
     * @param VersionCode
     * @return return true if the current build.version.sdk is >= the
     *         VersionCode; otherwise, false
     */
    public boolean isMethodsCompat(int VersionCode) {
        // Unlike the rest of the class, this is an instance method and needs an AppUtils object.
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 获取当前程序的版本号
     */
    public static PackageInfo getPackageInfo() {
        AppContext appContext = AppContext.getInstance();
        return SystemTool.getPackageInfo(appContext);
    }

    public static void startToMainAct(Activity activity) {
        startToMainAct(activity, null);
    }

    public static void startToMainAct(Activity activity, Bundle mBundle) {
        openActivity(activity, MainActivity.class, mBundle, 0);

        // The main-screen start is only posted, so this finish runs before the new activity
        // actually starts.
        activity.finish();

    }

    public static void startToLoginAct(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        // The caller's onActivityResult must match FLAG_LOGIN to see the login result.
        activity.startActivityForResult(intent, Constant.FLAG_LOGIN);
        // Bottom slide-in, with no exit animation for the current screen.
        activity.overridePendingTransition(R.anim.slide_bottom_in,
                R.anim.no_anim);
    }

    public static void startToPublishAct(Activity activity) {

        openActivity(activity, PublishActivity.class, null, 0);
    }

    public static void startToSettingAct(Activity activity) {

        openActivity(activity, SettingActivity.class, null, 0);
    }

    public static void startToMySubscribeAct(Activity activity) {

        openActivity(activity, MySubscribeActivity.class, null, 0);
    }

    public static void startToMyPushAct(Activity activity) {

        openActivity(activity, MyPushActivity.class, null, 0);
    }

    public static void startToMyCollectAct(Activity activity) {

        openActivity(activity, MyCollectActivity.class, null, 0);
    }

    public static void startToMyCommentAct(Activity activity) {

        openActivity(activity, MyCommentActivity.class, null, 0);
    }

    public static void startToRegistAct(Activity activity) {

        openActivity(activity, RegistActivity.class, null, 0);
    }

    /**
     * 跳转到用户头像编辑界面
     *
     * @param activity
     * @param bundle
     */
    public static void startToUserAvatorAct(Activity activity, Bundle bundle) {

        openActivity(activity, UserAvatarChangeActivity.class, bundle, 0);
    }

    /**
     * 跳转到用户评论列表界面
     *
     * @param activity
     * @param bundle
     */
    public static void startToCommentListAct(Activity activity, Bundle bundle) {
        // Started directly rather than posted, with a bottom-slide transition like login.
        Intent intent = new Intent(activity, CommentListActivity.class);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_bottom_in,
                R.anim.no_anim);
    }

    public static void startToMoreCatalogAct(Activity activity, Bundle bundle,
                                             int requestCode) {

        openActivity(activity, MoreCatalogListActivity.class, bundle,
                requestCode);
    }

    public static void startToDetailAct(Activity activity, Bundle bundle,
                                        int requestCode) {

        openActivity(activity, ArticleDetailsActivity.class, bundle,
                requestCode);
    }

    public static void startToFutureDetailAct(Activity activity, Bundle bundle,
                                              int requestCode) {

        openActivity(activity, FutureDetailActivity.class, bundle, requestCode);
    }

    public static void startToSupplyDetailAct(Activity activity, Bundle bundle,
                                              int requestCode) {

        openActivity(activity, SupplyDetailActivity.class, bundle, requestCode);
    }

    /**
     * 根据类指定打开activity
     *
     * @param pClass
     */
    public static void openActivity(Context packageContext, Class<?> pClass,
                                    Bundle pBundle, int requestCode) {
        Intent intent = new Intent(packageContext, pClass);

        if (pBundle != null)
        {
            intent.putExtras(pBundle);
        }

        // Request code 0 leads to a plain startActivity in the posted action; any other code leads
        // to startActivityForResult.
        if (requestCode == 0) {
            startPreviewActivity(packageContext, intent, 0, 0);
        } else {
            startPreviewActivity(packageContext, intent, 0, requestCode);
        }
    }

    /**
     * 在UI线程中启动Activity
     *
     * @param context
     * @param intent
     */
    private static void startPreviewActivity(final Context context,
                                             final Intent intent, long delay, final int requestCode) {
        // Posting to the main looper lets callers on any thread use this. Even on the main thread,
        // the start runs on a later pass of the loop.
        Handler mainThread = new Handler(Looper.getMainLooper());
        Runnable postAction = new Runnable() {
            @Override
            public void run() {
                // Both branches cast the context to Activity for the transition, so the context
                // passed must be an Activity.
                if (requestCode == 0) {
                    context.startActivity(intent);
                } else {
                    ((Activity) context).startActivityForResult(intent,
                            requestCode);
                }

                ((Activity) context).overridePendingTransition(
                        R.anim.slide_right_in, R.anim.no_anim);
            }
        };
        // 提交runnable
        mainThread.post(postAction);
    }

    /**
     * 用户注销
     */
    public static void logout() {
        AppContext ac = AppContext.getInstance();
        ac.logout();
    }

    /**
     * 根据当前登录状态来判断使用登出还是登入
     *
     * @param activity
     */
    public static void loginOrLogout(Activity activity) {
        // The activity's application must be an AppContext, or this cast throws.
        AppContext ac = (AppContext) activity.getApplication();
        // Logs out when logged in; otherwise opens login for a result under FLAG_LOGIN.
        if (ac.isLogin()) {
            ac.logout();
        } else {
            AppUtils.startToLoginAct(activity);
        }
    }

    public static void createDesktop(Context context) {

        // A missing resource or any other error while creating the shortcut is printed, not
        // thrown.
        try {

            SystemTool.createDeskShortCut(context,
                    R.drawable.app_launcher, context.getResources()
                            .getString(R.string.app_name),
                    AppStartActivity.class);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
