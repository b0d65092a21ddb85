/*
 * Keeps a Properties map in memory, read from a private file when the instance is built and
 * written back in full after every change. All access goes through the synchronized getAppConfig
 * and synchronized methods, so reads and writes share one lock.
 */
package com.fendador.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用配置：保存在 app_config/config 属性文件中，不在“清除缓存”清空的目录里
 */
public class AppConfig {

    /** 默认的图片保存路径，以分隔符结尾 */
    public static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "BaoChun" + File.separator + "Camera" + File.separator;

    private static AppConfig appConfig;
    private final Context app;
    private final File file;
    private final Properties props = new Properties();

    private AppConfig(Context context) {
        app = context;
        // getDir creates the directory when it is missing, and Android adds the "app_" prefix to
        // its name.
        file = new File(context.getDir("config", Context.MODE_PRIVATE), "config");
        // A missing or unreadable file leaves the map empty instead of failing.
        try (FileInputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (Exception e) {
            // 第一次运行时还没有配置文件
        }
    }

    /** One config per application, read from its file once. */
    public static synchronized AppConfig getAppConfig(Context context) {
        Context app = context.getApplicationContext();
        // The instance is rebuilt, and the file read again, only when the application context
        // differs from the cached one.
        if (appConfig == null || appConfig.app != app) {
            appConfig = new AppConfig(app);
        }
        return appConfig;
    }

    public synchronized String get(String key) {
        return props.getProperty(key);
    }

    /**
     * Returns a copy, so changes the caller makes never reach the stored map or the file.
     */
    public synchronized Properties get() {
        Properties copy = new Properties();
        copy.putAll(props);
        return copy;
    }

    /**
     * 保存一项，value为null时删除该项
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        save();
    }

    /**
     * Merges the two maps: keys in ps overwrite existing ones and all other keys stay.
     */
    public synchronized void set(Properties ps) {
        props.putAll(ps);
        save();
    }

    public synchronized void remove(String... key) {
        for (String k : key) {
            props.remove(k);
        }
        save();
    }

    private void save() {
        // The whole map is rewritten on each save. A write error is only printed, so memory can
        // then hold values that the file lacks.
        try (FileOutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
