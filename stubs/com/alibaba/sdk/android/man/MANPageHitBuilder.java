/* Stand-in for Aliyun MAN analytics' MANPageHitBuilder, which is not available here: a page-view hit. */
package com.alibaba.sdk.android.man;

public class MANPageHitBuilder extends MANHitBuilders.MANHitBuilder {
    public MANPageHitBuilder(String pageName) {
        mHit.put("pageName", pageName);
    }

    public void setReferPage(String referPage) {
        mHit.put("referPage", referPage);
    }

    public void setDurationOnPage(long duration) {
        mHit.put("duration", String.valueOf(duration));
    }
}
