/* Stand-in for Umeng's UMImage, which is not available here: an image to share, by URL. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
    public UMImage(Context context, String imageUrl) {
        super(imageUrl);
    }
}
