package com.pelvario.planner;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PlannerUtils {

    /**
     * Reads the CHANNEL meta-data from the app's manifest entry. It returns an empty string when
     * there is no meta-data bundle, no such key, a value that is not a string, or a failed package
     * lookup.
     */
    public static String getChannelValue(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
