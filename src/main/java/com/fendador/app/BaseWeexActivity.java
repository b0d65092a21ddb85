/*
 * Screens that host Weex pages extend this class. Its setContentView also installs the layout's
 * Toolbar as the action bar. The class serves as the render listener, logging render errors and
 * ignoring the other callbacks.
 */
package com.fendador.app;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * Base of the Weex page screens: an AppCompat screen whose layout Toolbar is the support action bar
 * (the titleBar module works on it), and the render listener of its Weex instances.
 */
public class BaseWeexActivity extends AppCompatActivity implements IWXRenderListener {

    /** Optional wrapper around the Weex root view; none by default. */
    protected ViewWrapper viewWrapper;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout passed here must contain a Toolbar with the id toolbar, and this call must
        // come before anything uses getSupportActionBar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Render errors are only logged under a fixed tag; the screen itself shows nothing.
        Log.e("BaseWeexActivity", "render error " + errCode + ": " + msg);
    }
}
