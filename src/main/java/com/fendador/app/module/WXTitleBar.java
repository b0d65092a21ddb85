/*
 * Lets Weex pages change the support action bar of the hosting activity: its title, its background
 * and foreground colours, and whether it is shown. Every method first asks getActionBar for the
 * bar, which is null unless the instance context is an AppCompatActivity, so the calls do nothing
 * in other hosts.
 */
package com.fendador.app.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXResourceUtils;

public class WXTitleBar extends WXModule {
    /**
     * Returns the AppCompatActivity's support action bar, or null for any other context or when
     * the activity has no bar.
     */
    private ActionBar getActionBar() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof AppCompatActivity) {
            return ((AppCompatActivity) context).getSupportActionBar();
        }
        return null;
    }

    @JSMethod
    public void setTitle(String title){
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setTitle(String.valueOf(title));
        }
    }
    
    @JSMethod
    public void setStyle(JSONObject style) {
        String backgroundColor = style.getString("backgroundColor");
        String foregroundColor = style.getString("foregroundColor");

        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            int _color;
            if (backgroundColor != null) {
                _color = WXResourceUtils.getColor(backgroundColor);
                actionBar.setBackgroundDrawable(new ColorDrawable(_color));
            }
            if (foregroundColor != null) {
                _color = WXResourceUtils.getColor(foregroundColor);
                // Foreground colour goes to the Toolbar with id toolbar in the activity layout,
                // not through the ActionBar; without that view only the background changes.
                Toolbar toolbar =  (Toolbar)((Activity) mWXSDKInstance.getContext()).findViewById(com.fendador.app.R.id.toolbar);
                if(toolbar != null){
                    toolbar.setTitleTextColor(_color);
                    toolbar.setSubtitleTextColor(_color);
                    Drawable navigationIcon = toolbar.getNavigationIcon();
                    if(navigationIcon != null){
                        // mutate gives the wrapped drawable its own state, so the tint does not
                        // spread to other views sharing the same icon resource.
                        navigationIcon = DrawableCompat.wrap(navigationIcon).mutate();
                        DrawableCompat.setTint(navigationIcon,_color);
                        toolbar.setNavigationIcon(navigationIcon);
                    }

                    Drawable overflowIcon = toolbar.getOverflowIcon();
                    if(overflowIcon != null){
                        overflowIcon = DrawableCompat.wrap(overflowIcon).mutate();
                        DrawableCompat.setTint(overflowIcon,_color);
                        toolbar.setOverflowIcon(overflowIcon);
                    }

                    Menu overflowMenu = toolbar.getMenu();
                    // Each menu item icon is tinted the same way, and the options menu is then
                    // invalidated so the activity rebuilds it; both happen only when the menu has
                    // items.
                    if(overflowMenu != null && overflowMenu.size() > 0){
                        for (int i = 0; i < overflowMenu.size(); i++) {
                            MenuItem item = overflowMenu.getItem(i);
                            if(item != null && item.getIcon() != null){
                                Drawable overflowMenuItemIcon = item.getIcon();
                                if(overflowMenuItemIcon != null){
                                    overflowMenuItemIcon = DrawableCompat.wrap(overflowMenuItemIcon).mutate();
                                    DrawableCompat.setTint(overflowMenuItemIcon,_color);
                                    item.setIcon(overflowMenuItemIcon);
                                }
                            }
                        }
                        ((Activity) mWXSDKInstance.getContext()).invalidateOptionsMenu();
                    }
                }

            }
        }
    }

    @JSMethod
    public void showTitleBar(String isShow) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            // Only the exact strings "true" and "false" act; any other value, null included,
            // leaves the bar as it is, and the isShowing checks skip calls that would change
            // nothing.
            if("true".equals(isShow) && !actionBar.isShowing()){
                actionBar.show();
            }
            if ("false".equals(isShow) && actionBar.isShowing()) {
                actionBar.hide();
            }
        }
    }
}
