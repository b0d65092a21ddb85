/* Stand-in for Umeng's SHARE_MEDIA, which is not available here: the share platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only five of Umeng's many platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, EMAIL, SMS
}
