/*
 * Stand-in for Aliyun MAN analytics' MANAnalytics, which is not available here. There is no analytics
 * server: it keeps the signed-in account and the registered user so they can be read back.
 */
package com.alibaba.sdk.android.man;

public class MANAnalytics {
    private final MANTracker mTracker = new MANTracker();
    private String mUserNick;
    private String mUserId;
    private String mRegisteredUser;

    public void updateUserAccount(String usernick, String userid) {
        mUserNick = usernick;
        mUserId = userid;
    }

    public void userRegister(String usernick) {
        mRegisteredUser = usernick;
    }

    public MANTracker getDefaultTracker() {
        return mTracker;
    }

    public String getUserNick() {
        return mUserNick;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getRegisteredUser() {
        return mRegisteredUser;
    }
}
