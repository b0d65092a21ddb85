/*
 * Adds nothing to the inherited DCloud activity, which handles all Weixin payment callbacks.
 */
package com.fendador.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
