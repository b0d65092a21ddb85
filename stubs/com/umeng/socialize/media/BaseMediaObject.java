/* Stand-in for Umeng's BaseMediaObject, which is not available here: the URL, title, text and thumb of a share. */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    private final String mUrl;
    private String mTitle;
    private String mDescription;
    private UMImage mThumb;

    protected BaseMediaObject(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public String toUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public UMImage getThumbImage() {
        return mThumb;
    }
}
