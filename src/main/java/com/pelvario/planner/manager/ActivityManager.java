/*
 * Keeps a process-wide list of activities in the order they were added, so other code can reach
 * the most recently added one or finish them all. Callers must pair addActivity with
 * removeActivity, because nothing else removes entries. In test builds, each change logs the list
 * as comma-separated class names.
 */
package com.pelvario.planner.manager;

import android.app.Activity;

import com.pelvario.planner.BuildConfig;
import com.pelvario.planner.upgrade.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理 Activity 列表~
 */

public class ActivityManager {

    private static List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
        printActivityStackInfo();
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
        printActivityStackInfo();
    }

    /**
     * 获取栈顶 Activity
     *
     * @return Activity
     */
    public static Activity getTopActivity() {
        if (sActivities.size() == 0) {
            return null;
        }
        // The last added activity counts as the top, and an empty list yields null.
        return sActivities.get(sActivities.size() - 1);
    }

    /**
     * 结束所有的 Activity
     */
    public static void finishAll() {
        for (Activity activity : sActivities) {
            // Activities that are already finishing are skipped, and finishAll leaves every entry
            // in the list.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private static void printActivityStackInfo() {
        if (!BuildConfig.AT_TEST) {
            return;
        }
        int size = sActivities.size();
        StringBuilder sb = new StringBuilder();
        sb.append("Activity 栈信息：");
        for (int i = 0; i < sActivities.size(); i++) {
            sb.append(sActivities.get(i).getClass().getSimpleName());
            if (i != size - 1) {
                sb.append(", ");
            }
        }
        LogHelper.trace("ActivityManager", sb.toString());
    }
}
