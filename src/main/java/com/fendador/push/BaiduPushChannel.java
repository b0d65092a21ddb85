/*
 * Holds one push channel id, fixed in the constructor and never changed.
 */
package com.fendador.push;

/**
 * 推送通道（设备在推送服务中的通道号）
 */
public class BaiduPushChannel {
    private final String channelId;

    public BaiduPushChannel(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
