/*
 * Declares no members, so all Weixin login callback handling comes from the inherited DCloud
 * activity.
 */
package com.fendador.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
