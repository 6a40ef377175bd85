/*
 * Enum singleton that drives one system notification for the app upgrade. Each update replaces the
 * same notification id: first the download progress, then a tap-to-install action. The title uses
 * the version passed to setVersion. On Android 8.0 and later, every notify call first creates the
 * low-importance channel, so no separate setup call is needed.
 */
package com.pelvario.planner.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.pelvario.planner.MainApplication;
import com.pelvario.planner.upgrade.utils.APKUtil;
import com.pelvario.planner.vcs.VcsVersion;

public enum UpgradeManager {
    INSTANCE;

    /**
     * A fixed id lets the progress and finish notifications replace each other and lets
     * removeNotification cancel either one.
     */
    private static final int NOTIFICATION_ID = 1984;
    private static final String CHANNEL_ID = "upgrade";
    private VcsVersion.Application mVersion;

    public void setVersion(VcsVersion.Application version) {
        mVersion = version;
    }

    public void updateNotificationProgress(int progress) {
        // setOnlyAlertOnce stops repeated progress updates from sounding or vibrating again, and
        // setOngoing keeps the user from swiping the notification away while the download runs.
        notify(builder().setContentText(progress + "%").setProgress(100, progress, false)
                .setOngoing(true).setOnlyAlertOnce(true).build());
    }

    public void removeNotification() {
        notificationManager().cancel(NOTIFICATION_ID);
    }

    public void onNotificationDownloadFinish(String filePath) {
        Context context = MainApplication.getInstance();
        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 point at the
        // new file. The immutability flag is required for apps targeting Android 12 and later.
        PendingIntent install = PendingIntent.getActivity(context, 0, APKUtil.getInstallIntent(filePath),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once the user taps it to install.
        notify(builder().setContentText("下载完成，点击安装").setContentIntent(install).setAutoCancel(true).build());
    }

    private Notification.Builder builder() {
        Context context = MainApplication.getInstance();
        // The constructor that takes a channel exists only on API 26 and later; older releases use
        // the one without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // With no version set, the title is the fixed prefix followed by an empty string.
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("新版本 " + (mVersion == null ? "" : mVersion.getAppVersion()));
    }

    private void notify(Notification notification) {
        NotificationManager manager = notificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its importance unchanged, so
            // repeating this on every notify is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "升级", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, notification);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
