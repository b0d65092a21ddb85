/*
 * Hosts one Weex page in an activity. onCreate picks the page address from the intent data, a
 * "bundleUrl" extra or a default provider. It then either downloads the page over HTTP(S) through
 * loadBundle or reads a local asset through renderPage. Both paths build a WXSDKInstance with this
 * activity as render listener, and its callbacks (onViewCreated, onRenderSuccess, onException) put
 * the root view into containerView and hide the progress bar. Lifecycle, permission and
 * activity-result callbacks are forwarded to the current instance when there is one. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, reloads the page through the same two
 * paths.
 */
package com.fendador.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fendador.app.config.DefaultUrlProvider;
import com.fendador.app.network.DownloadCallback;
import com.fendador.app.network.DownloadManager;
import com.fendador.app.network.DownloadRequest;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXFileUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class WXPageActivity extends BaseWeexActivity implements WXSDKInstance.NestedInstanceInterceptor {

    private static final String TAG = "WXPageActivity";

    /**
     * The current Weex instance. It is replaced, after destroy(), whenever a page is loaded again,
     * so forwarded callbacks reach the newest one.
     */
    private WXSDKInstance wxInstance;
    /**
     * Address of the page shown. onCreate may rewrite a wxpage scheme to https, and the reload
     * receiver reads it again.
     */
    private Uri bundleUri;
    /**
     * Options passed to every render call. Its "bundleUrl" entry is overwritten before each render
     * to match the bundle actually loaded.
     */
    private HashMap<String, Object> renderOptions;
    private ViewGroup containerView;
    private ProgressBar progressBar;
    private BroadcastReceiver reloadReceiver;

    public WXPageActivity() {
        renderOptions = new HashMap<>();
    }

    /**
     * With force true the current instance is destroyed first, so a reload starts from a fresh
     * instance; with false an existing instance is reused. Its render container is not added here;
     * onViewCreated adds the root view when that view has no parent.
     */
    private void renderPage(boolean force) {
        if (force && wxInstance != null) {
            wxInstance.destroy();
            wxInstance = null;
        }
        if (wxInstance == null) {
            RenderContainer renderContainer = new RenderContainer(this);
            wxInstance = new WXSDKInstance(this);
            wxInstance.setRenderContainer(renderContainer);
            wxInstance.registerRenderListener(this);
            wxInstance.setNestedInstanceInterceptor(this);
            wxInstance.setTrackComponent(true);
        }
        // Rendering is posted to the container's queue, so it runs after the current call (for
        // example after onCreate has returned) rather than inline.
        containerView.post(new Runnable() {
            @Override
            public void run() {
                Rect outRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                renderOptions.put("bundleUrl", bundleUri.toString());
                String path = "file".equals(bundleUri.getScheme()) ? getFilePath(bundleUri) : bundleUri.toString();
                wxInstance.render(TAG, WXFileUtils.loadAsset(path, WXPageActivity.this), renderOptions, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });
    }

    private void initViews() {
        // Must run before renderPage or loadBundle, since both use containerView and progressBar.
        containerView = (ViewGroup) findViewById(R.id.container);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // 額外的初始處理
        initExtra();
    }

    private void initExtra() {

    }

    private void registerReloadReceiver() {
        // Listens for the Weex debug-refresh and reload actions; it is paired with
        // unregisterReloadReceiver in onDestroy.
        reloadReceiver = new ReloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH);
        intentFilter.addAction(WXSDKInstance.ACTION_INSTANCE_RELOAD);
        registerReceiver(reloadReceiver, intentFilter);
    }

    private void unregisterReloadReceiver() {
        if (reloadReceiver != null) {
            unregisterReceiver(reloadReceiver);
        }
        // Cleared even when nothing was registered, so a second call does nothing.
        reloadReceiver = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (wxInstance != null) {
            wxInstance.onActivityResult(requestCode, resultCode, data);
        }
        // Results are also handed to UMShareAPI, so share flows started from the page receive
        // theirs.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Remote pages are downloaded again through loadBundle, preferring the _wx_tpl query
            // parameter over the full URL. Any other scheme is rendered again from the local asset
            // with a new instance.
            if (WXSDKInstance.ACTION_INSTANCE_RELOAD.equals(intent.getAction()) || WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH.equals(intent.getAction())) {
                if (bundleUri != null) {
                    if (TextUtils.equals(bundleUri.getScheme(), "http") || TextUtils.equals(bundleUri.getScheme(), "https")) {
                        String path = bundleUri.getQueryParameter("_wx_tpl");
                        if (TextUtils.isEmpty(path)) {
                            path = bundleUri.toString();
                        }
                        loadBundle(path);
                    } else {
                        renderPage(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        bundleUri = getIntent().getData();
        Bundle bundle = getIntent().getExtras();
        // With neither intent data nor extras, the default provider's URL is used.
        if (bundleUri == null && bundle == null) {
            bundleUri = Uri.parse(DefaultUrlProvider.getDefaultUrl());
        }
        // A "bundleUrl" extra overrides the intent data. If extras exist without that key,
        // bundleUri stays as the intent data and may still be null, which the check below handles.
        if (bundle != null) {
            String paramUrl = bundle.getString("bundleUrl");
            if (paramUrl != null) {
                renderOptions.put("bundleUrl", paramUrl);
                bundleUri = Uri.parse(paramUrl);
            }
        } else {
            renderOptions.put("bundleUrl", bundleUri.toString());
        }
        if (bundleUri == null) {
            Toast.makeText(this, "the uri is empty!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initViews();
        if ("wxpage".equals(bundleUri.getScheme()) || TextUtils.equals("true", bundleUri.getQueryParameter("_wxpage"))) {
            bundleUri = bundleUri.buildUpon().scheme("https").build();
            loadBundle(bundleUri.toString());
        } else {
            if (TextUtils.equals("http", bundleUri.getScheme()) || TextUtils.equals("https", bundleUri.getScheme())) {
                String path = bundleUri.getQueryParameter("_wx_tpl");
                if (TextUtils.isEmpty(path)) {
                    path = bundleUri.toString();
                }
                loadBundle(path);
            } else {
                // Other schemes, such as file, are read locally by renderPage.
                renderPage(false);
            }
        }
        // 重新加载相關的
        registerReloadReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wxInstance != null) {
            wxInstance.onActivityDestroy();
        }
        containerView = null;
        // 加載時重新加載data的receiver
        unregisterReloadReceiver();
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);
        progressBar.setVisibility(View.GONE);
        // Codes of the form type|tag are split at the bar: "1|42" gives type "1" and tag "42" and
        // shows the downgrade dialog, while any other type shows a toast. Codes without a bar only
        // hide the progress bar.
        if (!TextUtils.isEmpty(errCode) && errCode.contains("|")) {
            String[] errMsg = errCode.split("\\|");
            String type = errCode.substring(0, errCode.indexOf("|"));
            String tag = errMsg[1];
            if (TextUtils.equals("1", type)) {
                showDowngradeDialog("codeType:" + type + "\n errCode:" + tag + "\n ErrorInfo:" + msg);
            } else {
                Toast.makeText(getApplicationContext(), "errCode:" + errCode + " Render ERROR:" + msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wxInstance != null) {
            wxInstance.onActivityPause();
        }
    }

    /**
     * @param instance The RenderContainer instance
     * @param width    The width of root component
     * @param height   The height of root component
     */
    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        super.onRefreshSuccess(instance, width, height);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * @param instance The RenderContainer instance
     * @param width    The width of root component
     * @param height   The height of root component
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        // INVISIBLE keeps the bar's layout space, unlike the GONE used after a refresh or an
        // error.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (wxInstance != null) {
            wxInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wxInstance != null) {
            wxInstance.onActivityResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wxInstance != null) {
            wxInstance.onActivityStop();
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        super.onViewCreated(instance, view);
        // viewWrapper comes from the base activity. When it returns a view, that view replaces the
        // root view; null keeps the original.
        ViewWrapper wrapper = viewWrapper;
        View rview = null;
        if (wrapper != null) {
            rview = wrapper.wrap(instance, view);
        }
        View v = rview != null ? rview : view;
        // The view may already be attached, because loadBundle adds its render container itself.
        // Only a parentless view is added, since adding a view that already has a parent throws.
        if (v.getParent() == null) containerView.addView(v);
        // 這裡强制更新
        containerView.requestLayout();
    }

    private void showDowngradeDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("Downgrade success").setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    private void loadBundle(String url) {
        // Shows the progress bar and replaces any instance with a new one bound to url. Its render
        // container goes into containerView at once, dropping the previous page's views. On a
        // successful download the bytes are decoded as UTF-8 and rendered; on failure the bar is
        // hidden and a toast is shown.
        progressBar.setVisibility(View.VISIBLE);
        if (wxInstance != null) wxInstance.destroy();
        RenderContainer renderContainer = new RenderContainer(this);
        wxInstance = new WXSDKInstance(this);
        wxInstance.setRenderContainer(renderContainer);
        wxInstance.registerRenderListener(this);
        wxInstance.setNestedInstanceInterceptor(this);
        wxInstance.setBundleUrl(url);
        wxInstance.setTrackComponent(true);
        containerView.removeAllViews();
        containerView.addView(renderContainer);
        DownloadRequest request = new DownloadRequest();
        request.url = url;
        request.callback = new DownloadCallback() {
            @Override
            public void onError(DownloadRequest request) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "network error!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(DownloadRequest request) {
                try {
                    // Records the URL actually downloaded, which can be the _wx_tpl value rather
                    // than bundleUri.
                    renderOptions.put("bundleUrl", url);
                    // Renders into whichever wxInstance is current when the download ends.
                    wxInstance.render(TAG, new String(request.response.data, "utf-8"), renderOptions, null, WXRenderStrategy.APPEND_ASYNC);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
        DownloadManager.getInstance().enqueue(request);
    }

    private String getFilePath(Uri uri) {
        // Returns an empty string when the URI or its path is null.
        if (uri != null && uri.getPath() != null)
            return uri.getPath().replaceFirst("/", "");
        return "";
    }

    /**
     * @return bundleUrl
     */
    private String resolveBundleUrl(Uri bundleUri) {
        String bundle = bundleUri.toString();
        String scheme = bundleUri.getScheme();
        if (bundleUri.isHierarchical() &&
                (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https"))) {
            String tpl = bundleUri.getQueryParameter("_wx_tpl");
            if (!TextUtils.isEmpty(tpl)) {
                bundle = tpl;
            }
        }
        return bundle;
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {

    }
}
