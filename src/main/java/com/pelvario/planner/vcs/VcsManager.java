/*
 * Checks the configured version service and shows an upgrade dialog on the given activity when the
 * service reports a newer app version than the installed one. The fetched JSON is parsed with the
 * shared Gson, stored in sCheckVersionData and posted through RnEventManager before the dialog
 * decision. The caller's optional callback is told the outcome last. isNewer compares dotted
 * version strings number by number.
 */
package com.pelvario.planner.vcs;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.orhanobut.logger.Logger;
import com.pelvario.planner.BuildConfig;
import com.pelvario.planner.event.RnEventManager;
import com.pelvario.planner.gson.GsonUtil;
import com.pelvario.planner.upgrade.ui.UpgradeDialog;
import com.pelvario.planner.upgrade.utils.VersionUtil;

public class VcsManager {
    /**
     * Raw JSON from the last check that fetched and parsed; failed checks leave it unchanged.
     */
    public static String sCheckVersionData;

    public static void checkVersion(Activity activity) {
        checkVersion(activity, null);
    }

    public static void checkVersion(final Activity activity, final VcsClient.VcsCallback callback) {
        VcsClient.fetch(BuildConfig.VCS_URL, new VcsClient.VcsCallback() {
            @Override
            public void onFailed(Exception e) {
                Logger.t("VcsManager").e(e, "version check failed");
                if (callback != null) {
                    callback.onFailed(e);
                }
            }

            @Override
            public void onSuccess(String versionData) {
                VcsVersion version;
                try {
                    version = GsonUtil.INSTANCE.getGson().fromJson(versionData, VcsVersion.class);
                } catch (RuntimeException e) {
                    onFailed(e);
                    return;
                }
                sCheckVersionData = versionData;
                RnEventManager.postOnCheckVersion(versionData);
                VcsVersion.Application application = version == null ? null : version.getApplication();
                // All four conditions must hold: application data is present, the version is
                // strictly newer, the activity can host a DialogFragment, and the activity is not
                // finishing. The last matters because the reply arrives later and the activity may
                // be closing by then.
                if (application != null && isNewer(application.getAppVersion(), VersionUtil.getNowVersionName(activity))
                        && activity instanceof FragmentActivity && !activity.isFinishing()) {
                    new UpgradeDialog(application).show(((FragmentActivity) activity).getSupportFragmentManager(), "VcsUpdateDialog");
                }
                if (callback != null) {
                    callback.onSuccess(versionData);
                }
            }
        });
    }

    /**
     * Compares part by part as integers, with missing parts counting as 0. "1.10" against "1.9"
     * gives 10 - 9 > 0, so true. "2.0" against "2" finds no difference and returns false. A null
     * string compares like an empty one, as all zeros.
     */
    static boolean isNewer(String version, String current) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        String[] currentParts = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            int difference = number(parts, i) - number(currentParts, i);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private static int number(String[] parts, int index) {
        // Non-digits are dropped first: "3-beta" becomes 3, and "rc" becomes an empty string,
        // which counts as 0.
        String digits = index < parts.length ? parts[index].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
