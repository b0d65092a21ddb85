/*
 * Collects every screen that registers itself, normally from BaseActivity.onCreate, and finishes
 * them all on request. Entries are never removed one at a time; the list is only emptied by
 * finishAllActivity.
 */
package com.fendador.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈，用于退出程序；弱引用，已销毁的Activity不会被留住
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(new WeakReference<Activity>(activity));
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (WeakReference<Activity> ref : activityStack) {
            Activity activity = ref.get();
            // Skips screens that were already collected or are already finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied so that a later call does not touch the same entries again.
        activityStack.clear();
    }
}
