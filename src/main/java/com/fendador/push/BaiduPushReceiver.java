/*
 * Holds the current channel for the whole process; volatile makes a value set on one thread
 * visible on others.
 */
package com.fendador.push;

/**
 * 保存当前的推送通道；设置之前为null（登录时不带通道号，也不同步设备信息）
 */
public class BaiduPushReceiver {
    private static volatile BaiduPushChannel pushChannel;

    public static BaiduPushChannel getPushChannel() {
        return pushChannel;
    }

    public static void setPushChannel(BaiduPushChannel channel) {
        pushChannel = channel;
    }
}
