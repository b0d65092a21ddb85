/*
 * Provides static helpers for cache cleanup, size reporting, reading a serialized object and
 * saving bitmaps. clearCacheFolder and getDirSize walk directories recursively and treat a null,
 * missing or unreadable directory as empty, returning 0.
 */
package com.fendador.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 删除目录下修改时间早于curTime的文件
     * @return 删除的文件数
     */
    public static int clearCacheFolder(File dir, long curTime) {
        int deleted = 0;
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return 0;
        }
        // Subdirectories are cleared first. A directory is counted only if its own lastModified is
        // older than curTime and delete succeeds, which fails while it still holds files.
        for (File child : children) {
            if (child.isDirectory()) {
                deleted += clearCacheFolder(child, curTime);
            }
            if (child.lastModified() < curTime && child.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    public static long getDirSize(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return 0;
        }
        long size = 0;
        for (File child : children) {
            // Sizes are summed in bytes, and a directory adds only the sizes of the files below
            // it.
            size += child.isDirectory() ? getDirSize(child) : child.length();
        }
        return size;
    }

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024: 1536 gives "1.50KB", 1048576 gives "1.00MB", and anything
        // under 1024 prints as whole bytes with no decimals.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 读取保存在应用私有目录中的对象，不存在或出错时返回null
     */
    public static Object readObject(Context context, String file) {
        // Every failure, including a missing file or an unreadable class, yields null, so null
        // cannot tell absence from a stored null.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 以JPEG保存图片
     * @return 文件的绝对路径，失败时为null
     */
    public static String saveBitmap(Bitmap bmp, String dirPath, String fileName) {
        if (bmp == null) {
            return null;
        }
        File dir = new File(dirPath);
        // The result of mkdirs is ignored; if the directory cannot be made, opening the part file
        // throws and null is returned.
        dir.mkdirs();
        File file = new File(dir, fileName);
        // 先写到旁边的文件再改名覆盖，正在读取旧文件的线程不会读到写了一半的图片
        File part = new File(dir, fileName + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            // Quality 100 is the highest JPEG setting, and the path is returned only when both
            // compress and the rename succeed.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out) && part.renameTo(file)) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            LogUtil.e("FileUtils", "saveBitmap: " + e);
        }
        return null;
    }

    public static long getFileSize(String path) {
        // A null path or a missing file gives 0, because File.length returns 0 for an absent file.
        return path == null ? 0 : new File(path).length();
    }
}
