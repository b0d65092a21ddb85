/*
 * Builds display options from one shared builder. That builder sets the placeholder for loading,
 * empty and failed images, turns on memory and disk caching and applies EXIF rotation. Each public
 * method starts from it with its own placeholder and its own overrides.
 */
package com.fendador.utils;

import android.graphics.Bitmap;

import com.fendador.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载（Universal-Image-Loader）的显示选项
 */
public class ImageOptions {

    /**
     * 列表中的小图
     */
    public static DisplayImageOptions getListOptions() {
        // RGB_565 takes two bytes per pixel instead of four, and EXACTLY scales to the target
        // size, which keeps memory use in lists lower.
        return builder(R.drawable.ic_default).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * 详情中的大图
     */
    public static DisplayImageOptions getOptions() {
        return builder(R.drawable.ic_default).build();
    }

    /**
     * 用户头像：头像文件按用户覆盖保存，同一地址的图片会变，所以不缓存
     */
    public static DisplayImageOptions getAvatarOption() {
        return builder(R.drawable.ic_default_avatar).cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private static DisplayImageOptions.Builder builder(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }
}
