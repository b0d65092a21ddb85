/*
 * Stand-in for Umeng's ShareAction, which is not available here. There is no share panel and no platform
 * app, so open() shares to the first platform of the display list and reports the outcome to the listener:
 * onStart, then onResult when there is media or text, else onError. The last opened action is kept.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static ShareAction sLastOpened;
    private SHARE_MEDIA[] mDisplayList;
    private BaseMediaObject mMedia;
    private String mText;
    private UMShareListener mListener;

    /**
     * The activity is ignored here, while Umeng's ShareAction keeps it to share from.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        sLastOpened = this;
        SHARE_MEDIA platform = mDisplayList[0];
        mListener.onStart(platform);
        if (mMedia != null || !TextUtils.isEmpty(mText)) {
            mListener.onResult(platform);
        } else {
            mListener.onError(platform, new Throwable("没有分享内容"));
        }
    }

    public static ShareAction getLastOpened() {
        return sLastOpened;
    }

    public BaseMediaObject getMedia() {
        return mMedia;
    }

    public String getText() {
        return mText;
    }
}
