/*
 * Returns the installed app's versionName, which VcsManager.isNewer compares with the server's
 * version, or an empty string if the package lookup fails.
 */
package com.pelvario.planner.upgrade.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    public static String getNowVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
