/*
 * Stand-in for Aliyun push's service, which is not available here: there is no push server, so each call
 * keeps what was bound on this device and answers onSuccess at once. Tags are kept in one set whatever the
 * target. The device id is made once per process.
 */
package com.alibaba.sdk.android.push.impl;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushServiceImpl implements CloudPushService {
    private final String mDeviceId = UUID.randomUUID().toString().replace("-", "");
    private final Set<String> mAliases = new HashSet<>();
    private final Set<String> mTags = new HashSet<>();
    private String mAccount;
    private boolean mChannelOn = true;
    private int[] mDoNotDisturb;

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public void addAlias(String alias, CommonCallback callback) {
        mAliases.add(alias);
        // Aliyun's service answers only after its server replies, and it may call onFailed; here
        // every call succeeds at once, before the method returns.
        callback.onSuccess("success");
    }

    @Override
    public void removeAlias(String alias, CommonCallback callback) {
        mAliases.remove(alias);
        callback.onSuccess("success");
    }

    @Override
    public void bindAccount(String account, CommonCallback callback) {
        mAccount = account;
        callback.onSuccess("success");
    }

    @Override
    public void unbindAccount(CommonCallback callback) {
        mAccount = null;
        callback.onSuccess("success");
    }

    @Override
    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        // The alias argument is ignored as well; in Aliyun's service it names the alias that gets
        // the tags when target is the alias target.
        mTags.addAll(Arrays.asList(tags));
        callback.onSuccess("success");
    }

    @Override
    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        mTags.removeAll(Arrays.asList(tags));
        callback.onSuccess("success");
    }

    @Override
    public void checkPushChannelStatus(CommonCallback callback) {
        callback.onSuccess(mChannelOn ? "on" : "off");
    }

    @Override
    public void turnOnPushChannel(CommonCallback callback) {
        mChannelOn = true;
        callback.onSuccess("success");
    }

    @Override
    public void turnOffPushChannel(CommonCallback callback) {
        mChannelOn = false;
        callback.onSuccess("success");
    }

    @Override
    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
        mDoNotDisturb = new int[]{startHour, startMinute, endHour, endMinute};
        callback.onSuccess("success");
    }

    @Override
    public void closeDoNotDisturbMode() {
        mDoNotDisturb = null;
    }

    public Set<String> getAliases() {
        return mAliases;
    }

    public String getAccount() {
        return mAccount;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public boolean isChannelOn() {
        return mChannelOn;
    }

    /** {startHour, startMinute, endHour, endMinute}, or null when do-not-disturb is off. */
    public int[] getDoNotDisturb() {
        return mDoNotDisturb;
    }
}
