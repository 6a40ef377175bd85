/*
 * Builds and launches the system installer intent for an APK file. The file is exposed through the
 * app's FileProvider under the authority of the package name plus ".fileprovider". installAPK
 * starts the intent from the application context, and UpgradeManager wraps the same intent in its
 * finish notification.
 */
package com.pelvario.planner.upgrade.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.pelvario.planner.MainApplication;

import java.io.File;

public class APKUtil {

    public static Intent getInstallIntent(String filePath) {
        Context context = MainApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed because the intent is started from the application context rather
        // than an activity, and the read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void installAPK(String filePath) {
        MainApplication.getInstance().startActivity(getInstallIntent(filePath));
    }
}
