/*
 * Turns a picked image Uri into a readable file path, and chooses a power-of-two decode scale for
 * a target size.
 */
package com.fendador.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 取得Uri对应的文件路径：file://直接返回路径，其他（如图库的content://）复制到缓存文件后返回其路径；失败时为null
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // Every copy goes to the same picked_image.jpg, so each call overwrites the last one, and
        // a path returned earlier then shows the new image.
        File file = new File(dir, "picked_image.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("ImageUtils", "getPath: " + e);
            return null;
        }
    }

    /**
     * 计算2的幂的缩小倍数，使解码后的宽高不小于要求的宽高
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Doubles while both halved sides still reach the request. For a 4000x3000 image and a
        // 1000x750 request, the halves 2000x1500 pass at 1 and 2 but fail at 4 (500x375). So 4 is
        // returned, which decodes to exactly 1000x750.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
