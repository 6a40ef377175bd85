/*
 * Sets up Tencent Bugly crash reporting and tags reports with the user. init reads the current
 * process name and configures a UserStrategy. It then sets the channel and custom user data from
 * SPManager and starts reporting with an app id chosen by build type. setUserId can be called at
 * any later point to attach a login name.
 */
package com.pelvario.planner.manager;

import android.app.Application;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelvario.planner.BuildConfig;
import com.pelvario.planner.PlannerUtils;
import com.pelvario.planner.sp.SPManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * buglyManager
 */

public class BuglyManager {

    public static void init(Application application) {
        String packageName = application.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        // Only the process named after the package uploads reports. When the name cannot be read,
        // uploading stays enabled.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        String channel = PlannerUtils.getChannelValue(application);
        CrashReport.setAppChannel(application, channel);
        Logger.t("BuglyManager").i("channel = %s", channel);
        String bundleVersion = SPManager.get().getBundleVersion();
        String bundleCode = SPManager.get().getBundleCode();
        CrashReport.putUserData(application, "rnVersion", "0.61.5");
        CrashReport.putUserData(application, "bundleVersion", bundleVersion);
        CrashReport.putUserData(application, "bundleCode", bundleCode);
        CrashReport.setIsDevelopmentDevice(application, false);
        // Test builds report to a separate app id, and the third argument below turns on debug
        // mode for them.
        String appId = BuildConfig.AT_TEST ? "YOUR_BUGLY_TEST_APP_ID" : "YOUR_BUGLY_APP_ID";
        CrashReport.initCrashReport(application, appId, BuildConfig.AT_TEST, strategy);
    }

    public static void setUserId(String loginName) {
        CrashReport.setUserId(loginName);
    }

    // Get the current process name with processId
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name padded with NUL characters. trim strips them, because
            // String.trim removes every char at or below a space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // This line is reached only when reading fails, and the null makes init treat the process
        // as the main one.
        return null;
    }
}
