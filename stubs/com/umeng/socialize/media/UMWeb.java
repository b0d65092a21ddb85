/* Stand-in for Umeng's UMWeb, which is not available here: a web page to share. */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
