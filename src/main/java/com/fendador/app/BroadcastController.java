/*
 * Wraps sending and listening for two app-wide broadcasts, one for user login changes and one for
 * network changes, so senders and receivers share the same action strings. A receiver registered
 * here must later be passed to unregisterReceiver with the same context.
 */
package com.fendador.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastController {

    /** 登录输出广播 */
    public static final String ACTION_USERCHANGE = "com.baochun.ACTION_USERCHANGE";

    public static void sendUserChangeBroadcase(Context context, int type) {
        Intent intent = new Intent(ACTION_USERCHANGE);
        // The change type travels as an int extra keyed by the action string itself, so receivers
        // must read it with that same key.
        intent.putExtra(ACTION_USERCHANGE, type);
        context.sendBroadcast(intent);
    }

    public static void registerUserChangeReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_USERCHANGE);
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Failures, such as unregistering a receiver that was never registered, are only printed,
        // so a second call does not throw.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 网络更改状态广播 */
    public static final String ACTION_NETWORK = "com.baochun.ACTION_NETWORK";

    public static void sendNetWorkChangeBroadcase(Context context) {
        // Carries only the action; receivers must look up the current network state themselves.
        Intent intent = new Intent(ACTION_NETWORK);
        context.sendBroadcast(intent);
    }

    public static void registerNetWorkReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_NETWORK);
        context.registerReceiver(receiver, filter);
    }
}
