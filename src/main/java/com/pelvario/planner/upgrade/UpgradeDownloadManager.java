/*
 * Keeps one download task per URL and writes each download to a file under the app's files
 * directory, named from the URL's hash. performDownload starts a background thread for a URL,
 * unless a task for it is still running; then it only swaps that task's listener.
 * setDownloadingTaskListener and clearTaskListener retarget or detach a running task's callbacks.
 * getValidDownloadedFilePath reports the finished file only while no task for that URL is running.
 */
package com.pelvario.planner.upgrade;

import com.pelvario.planner.MainApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpgradeDownloadManager {
    private static final UpgradeDownloadManager sInstance = new UpgradeDownloadManager();
    /**
     * Nothing removes entries, so a finished task stays mapped with isRunning false until a new
     * download for the same URL replaces it.
     */
    private final Map<String, UpgradeDownloadTask> mTasks = new HashMap<>();

    public static UpgradeDownloadManager getInstance() {
        return sInstance;
    }

    public void performDownload(String url, UpgradeDownloadTask.Listener listener) {
        UpgradeDownloadTask task = mTasks.get(url);
        if (task != null && task.isRunning()) {
            task.setListener(listener);
            return;
        }
        task = new UpgradeDownloadTask(url, getFile(url), listener);
        mTasks.put(url, task);
        new Thread(task).start();
    }

    public void setDownloadingTaskListener(String url, UpgradeDownloadTask.Listener listener) {
        UpgradeDownloadTask task = mTasks.get(url);
        if (task != null && task.isRunning()) {
            task.setListener(listener);
        }
    }

    public void clearTaskListener(String url) {
        setDownloadingTaskListener(url, null);
    }

    public String getValidDownloadedFilePath(String url) {
        UpgradeDownloadTask task = mTasks.get(url);
        File file = getFile(url);
        // The target file appears only when a complete .part download is renamed into place, so an
        // existing file with no running task is a whole download.
        return (task == null || !task.isRunning()) && file.isFile() ? file.getAbsolutePath() : null;
    }

    private File getFile(String url) {
        // For example, a URL whose hashCode is 255 maps to upgrade/ff.apk. Two URLs with equal
        // hash codes share one file.
        return new File(MainApplication.getInstance().getFilesDir(), "upgrade/" + Integer.toHexString(url.hashCode()) + ".apk");
    }
}
