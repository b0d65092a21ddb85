/*
 * Sets up the process-wide application object: on start it stores itself in a static field, loads
 * the image save path and login state from the key-value store behind AppConfig, installs a crash
 * handler, configures the shared image loader and registers the native modules and one component
 * that Weex pages call. Other code reaches it through getInstance, which returns null until
 * onCreate has run. Login state lives in two fields mirrored by stored user keys, so
 * saveLoginInfo, logout and cleanLoginInfo keep both in step. Every stored setting goes through
 * the property helpers at the bottom, which delegate to AppConfig.
 */
package com.fendador.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fendador.app.component.LineChartView;
import com.fendador.app.module.AliPushModule;
import com.fendador.app.module.CommonModule;
import com.fendador.app.module.UMShare;
import com.fendador.app.module.WXEventModule;
import com.fendador.app.module.WXTitleBar;
import com.fendador.been.UserEntity;
import com.fendador.constacts.Constant;
import com.fendador.utils.AppUtils;
import com.fendador.utils.CrashHandler;
import com.fendador.utils.FileUtils;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.fendador.utils.SystemTool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.taobao.weex.WXSDKEngine;

import java.io.File;
import java.util.Map;
import java.util.Properties;

/**
 * Global Application Class utilized to maintain global application state
 */
public class AppContext extends Application {

    /**
     * Public and mutable, so a change made by any caller applies to every later reader.
     */
    public static int PAGE_SIZE = 10;// 默认分页大小
    private boolean isLogin = false; // login state
    private int loginUid = 0; // login user id
    private String saveImagePath;// 保存图片路径
    private CrashHandler crashHandler;
    /**
     * Static so getInstance can hand out the application without a Context; set once in onCreate.
     */
    private static AppContext mAppApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code run from init and the later setup calls can already reach
        // getInstance.
        mAppApplication = this;
        init();
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // 初始化图片加载框架
        initImageLoader(getApplicationContext());

        // Weex 页面调用的原生模块和组件
        WXSDKEngine.registerModule("event", WXEventModule.class);
        // Each name is the key Weex script uses to look up the native class, so renaming one
        // breaks the pages that call it.
        WXSDKEngine.registerModule("common", CommonModule.class);
        WXSDKEngine.registerModule("titleBar", WXTitleBar.class);
        WXSDKEngine.registerModule("share", UMShare.class);
        WXSDKEngine.registerModule("aliPush", AliPushModule.class);
        // Registered as a component rather than a module, so pages use it as an element tag.
        WXSDKEngine.registerComponent("bc-chart", LineChartView.class);
    }

    public static AppContext getInstance() {
        return mAppApplication;
    }

    /**
     * 点击推送：打开推送的 bundleUrl 页面，没有时打开默认页面
     * @param params 推送的附加数据
     */
    public void handlePushData(Map<String, Object> params) {
        // A present value of any type is turned into text, and a missing key becomes null, which
        // makes getPushIntent fall back to its default page.
        Object bundleUrl = params.get("bundleUrl");
        startActivity(getPushIntent(this, bundleUrl == null ? null : bundleUrl.toString()));
    }

    /**
     * 推送打开的页面，也用于通知栏的点击
     * @param bundleUrl 页面地址，null 时为默认页面
     */
    public static Intent getPushIntent(Context context, String bundleUrl) {
        Intent intent = new Intent(context, WXPageActivity.class);
        // Required because the context may be the application rather than an Activity, and
        // starting an activity from a non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Leaving the extra out, rather than putting null, means the receiving page sees no
        // bundleUrl extra at all in the default case.
        if (bundleUrl != null) {
            intent.putExtra("bundleUrl", bundleUrl);
        }
        return intent;
    }

    private void initImageLoader(Context context) {
        String filePath = "BaoChun/";
        // Folder used for the on-disk image cache configured below.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, filePath);
        LogUtil.d("cacheDir", cacheDir.getPath());
        // Three worker threads at lowered priority, newest request first (LIFO) so images just
        // asked for load before older queued ones; decoded images are kept in memory at most once
        // per URL, up to 480x400; files are named by URL hash; connect and read timeouts are 15
        // and 30 seconds.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .memoryCacheExtraOptions(480, 400)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheExtraOptions(480, 320, null)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context, 15 * 1000, 30 * 1000))
                .imageDecoder(new BaseImageDecoder(false)).build();

        // Must run before any other ImageLoader use, including the memory clear in clearAppCache.
        ImageLoader.getInstance().init(configuration);
    };

    /**
     * Reads persisted state once per process start; the results stay in fields until the setters
     * or login methods change them.
     */
    private void init() {
        // 初始化图片保存路径
        saveImagePath = getProperty("save_image_path");
        // A missing or empty stored path is replaced by the default and written back, so later
        // starts find it already set.
        if (StringUtils.isEmpty(saveImagePath)) {
            setProperty("save_image_path", AppConfig.DEFAULT_SAVE_IMAGE_PATH);
            saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
        }
        
        UserEntity user = getLoginInfo();
        // Logged in only when the stored uid is above zero and a "tk" value exists: uid "42" with
        // a token gives loginUid 42, while uid "0" or no token keeps the defaults.
        if (null != user && StringUtils.toInt(user.getUid()) > 0 && !StringUtils.isEmpty(getProperty("tk"))) {
            loginUid = StringUtils.toInt(user.getUid());
            isLogin = true;
        }
    }

    /**
     * 是否第一次打开
     * @return
     */
    public boolean isFristStart() {
        // Returns true only on the very first call, because that call writes "false" under the
        // key; every later call, even in the same run, finds a value and returns false.
        String perf_frist = getProperty("isFristStart");
        boolean res = false;
        if (StringUtils.isEmpty(perf_frist)) {
            res = true;
            setProperty("isFristStart", "false");
        }
        return res;
    }

    /**
     * 检查更新开关
     * @return
     */
    public boolean isCheckUp() {
        String perf_checkup = getProperty("perf_checkup");
        // With nothing stored, the update check counts as switched on.
        if (StringUtils.isEmpty(perf_checkup))
            return true;
        else
            return StringUtils.toBool(perf_checkup);
    }

    /**
     * 检查更新开关状态
     * @param b
     */
    public void setConfigCheckUp(boolean b) {
        // Stored as "true" or "false", the text isCheckUp reads back through StringUtils.toBool.
        setProperty("perf_checkup", String.valueOf(b));
    }

    /**
     * 获取图片保存路径
     * @return
     */
    public String getSaveImagePath() {
        return saveImagePath;
    }

    /**
     * 设置图片保存的路径
     * @param saveImagePath
     */
    public void setSaveImagePath(String saveImagePath) {
        // Field and stored value change together so the path survives restarts, where init reloads
        // it.
        this.saveImagePath = saveImagePath;
        setProperty("save_image_path", saveImagePath);
    }

    /**
     * 消息通知设置开关
     * @return <BR>  布尔值
     */
    public boolean isReceiveNotice() {
        String perf_notice = getProperty("perf_receivenotice");
        // With nothing stored, notices count as switched on.
        if (StringUtils.isEmpty(perf_notice))
            return true;
        else
            return StringUtils.toBool(perf_notice);
    }

    /**
     * 消息通知设置开关
     * @param isReceiveNotice 是否打开
     */
    public void setConfigReceiveNotice(boolean isReceiveNotice) {
        setProperty("perf_receivenotice", String.valueOf(isReceiveNotice));
    }

    /**
     * 判断当前是否已经登录
     */
    public boolean isLogin() {
        return isLogin;
    }

    /**
     * 注销
     */
    public void logout() {
        // cleanLoginInfo already resets the two fields; a user-change broadcast with the
        // logged-out flag follows.
        cleanLoginInfo();
        this.isLogin = false;
        this.loginUid = 0;
        AppUtils.sendUserChangeBroadCast(this, Constant.FLAG_UNLOGIN);
    }
    

    public int getLoginUid() {
        return this.loginUid;
    }

    /**
     * 获取个人信息
     * @param isRefresh 是否刷新
     * @return <BR> UserEntity
     * @throws Exception <BR>
     */
    public UserEntity getMyInformation(boolean isRefresh) throws Exception {
        UserEntity entity = null;
        // Returns null unless logged in. For uid 42 the key is "myinfo_42"; because && binds
        // tighter than ||, a new empty UserEntity comes back when there is no network, or when a
        // cached object exists under that key and isRefresh is false, and null in every other
        // case.
        if (loginUid > 0) {
            String key = "myinfo_" + loginUid;
            // 从缓存中取
            if (!SystemTool.checkNet(this) || isReadDataCache(key) && !isRefresh) {
                if (entity == null) {
                    entity = new UserEntity();
                }
            }
        }
        return entity;
    }

    /**
     * 获取登录信息
     * @return <BR> User对象
     */
    public UserEntity getLoginInfo() {
        // Always returns a new object, even when nobody has logged in, which is why init tests the
        // uid rather than null.
        UserEntity user = new UserEntity();
        user.setId(getProperty("user.id"));
        user.setUid(getProperty("user.uid"));
        user.setUsername(getProperty("user.username"));
        user.setEmail(getProperty("user.email"));
        user.setAvatarUrl(getProperty("user.avatar"));
        return user;
    }

    /**
     * 保存用户账号和密码
     * @param account
     * @param pwd
     */
    public void saveAccountPwd(String account, String pwd) {
        setProperty("user.account", account);
        setProperty("user.pwd", pwd);
    }

    /**
     * 保存登录信息
     * @param user <BR> User对象
     */
    public void saveLoginInfo(final UserEntity user) {
        if (null != user) {
            // Marks the session logged in at once; on the next start init restores it only if a
            // "tk" value is also stored.
            this.loginUid = StringUtils.toInt(user.getUid());
            this.isLogin = true;
            // Writes all keys in one set call through an anonymous Properties whose initializer
            // fills it; String.valueOf turns a null field into the text "null".
            setProperties(new Properties() {
                {
                    setProperty("user.id", String.valueOf(user.getId()));
                    setProperty("user.uid", String.valueOf(user.getUid()));
                    setProperty("user.username", String.valueOf(user.getUsername()));
                    setProperty("user.email", String.valueOf(user.getEmail()));
                    setProperty("user.name", String.valueOf(user.getName()));
                    setProperty("user.phone", String.valueOf(user.getMobile()));
                    setProperty("user.avatar", String.valueOf(user.getAvatarUrl()));
                }
            });
        }
    }

    /**
     * 清除登录信息
     */
    private void cleanLoginInfo() {
        this.loginUid = 0;
        this.isLogin = false;
        // The token goes along with the user keys, so init on the next start finds no login.
        removeProperty("tk", "user.id", "user.uid", "user.username", "user.email", "user.name",
                "user.bio", "user.phone", "user.state", "user.created_at", "user.phone",
                "user.avatar", "user.pwd", "user.avatar");
    }

    /**
     * 清除app缓存
     */
    public void clearAppCache() {
        // Deletes the WebView database files together with their -shm and -wal journal companions.
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webview.db-shm");
        this.deleteDatabase("webview.db-wal");
        this.deleteDatabase("webviewCache.db");
        this.deleteDatabase("webviewCache.db-shm");
        this.deleteDatabase("webviewCache.db-wal");
        // Each folder is cleared with the current time as the cutoff argument.
        FileUtils.clearCacheFolder(getFilesDir(), System.currentTimeMillis());
        FileUtils.clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        FileUtils.clearCacheFolder(getExternalCacheDir(), System.currentTimeMillis());
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * 获得缓存目录大小
     * @return <BR> String
     */
    public String getCacheSize() {
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();
        // Sums the three folders; a total of zero is shown as the fixed "0KB" text instead of
        // going through formatFileSize.
        String cacheSize = "0KB";
        long size = 0;
        size += FileUtils.getDirSize(filesDir);
        size += FileUtils.getDirSize(cacheDir);
        size += FileUtils.getDirSize(getExternalCacheDir());
        if (size > 0)
            cacheSize = FileUtils.formatFileSize(size);
        return cacheSize;
    }

    /**
     * 判断缓存数据是否可读
     * @param cachefile 缓存文件名
     * @return boolean
     */
    private boolean isReadDataCache(String cachefile) {
        // Readable means FileUtils.readObject returned a non-null object for this name.
        return FileUtils.readObject(this, cachefile) != null;
    }

    /**
     * Single path to the AppConfig store; each call fetches it through getAppConfig with this
     * context.
     */
    public void setProperties(Properties ps) {
        AppConfig.getAppConfig(this).set(ps);
    }

    public Properties getProperties() {
        return AppConfig.getAppConfig(this).get();
    }

    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    public void removeProperty(String... key) {
        AppConfig.getAppConfig(this).remove(key);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this cleanup does not run when
        // a real device kills the app.
        AppManager.getAppManager().finishAllActivity();
    }
}
