/*
 * Downloads one URL over HTTP on the thread that runs it. It streams the body into a .part file
 * beside the target and renames that file into place only after the whole body has arrived.
 * Progress, success and failure are posted to the main thread and go to whichever listener is set
 * when each post runs, so the manager can swap or clear the listener mid-download. mRunning turns
 * false only inside finish's main-thread post.
 */
package com.pelvario.planner.upgrade;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeDownloadTask implements Runnable {

    public interface Listener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mUrl;
    private final File mFile;
    /**
     * May be replaced or set to null at any time. Each posted callback reads it when it runs, and
     * a null listener drops that callback.
     */
    private volatile Listener mListener;
    /**
     * Stays true from construction until finish's post runs, whether the download succeeded or
     * failed.
     */
    private volatile boolean mRunning = true;

    UpgradeDownloadTask(String url, File file, Listener listener) {
        mUrl = url;
        mFile = file;
        mListener = listener;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    boolean isRunning() {
        return mRunning;
    }

    @Override
    public void run() {
        // Writing to a sibling .part file keeps a partial download from ever appearing at mFile,
        // which the manager treats as complete once no task is running.
        File partFile = new File(mFile.getPath() + ".part");
        try {
            // The result is ignored; if the directory is still missing, opening the output stream
            // throws and the failure path runs.
            mFile.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + mUrl);
                }
                // This is -1 when the server sends no length; progress then stays 0 for the whole
                // download.
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = -1;
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                        done += count;
                        // Multiplying before dividing keeps the percentage in integer math: done
                        // 3000 of total 8000 gives 300000 / 8000 = 37, truncated rather than
                        // rounded.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // A post is made only when the whole percentage changes, not once per 8 KB
                        // buffer, which keeps main-thread work small for large files.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mMainHandler.post(() -> {
                                Listener listener = mListener;
                                if (listener != null) {
                                    listener.onDownloading(progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                // Disconnecting in finally releases the connection on success and on failure,
                // before the rename.
                connection.disconnect();
            }
            // A failed rename becomes an exception, so the .part file is deleted and listeners see
            // a failure instead of a success.
            if (!partFile.renameTo(mFile)) {
                throw new IOException("Can't move the download to " + mFile);
            }
            finish(null);
        } catch (Exception e) {
            // Whatever was written is discarded, so the next attempt for this URL starts from the
            // beginning.
            partFile.delete();
            finish(e);
        }
    }

    private void finish(Exception error) {
        // Because mRunning is cleared inside this post, the manager keeps seeing the task as
        // running until the final callback is delivered. Until then it will neither start a
        // duplicate nor report the file.
        mMainHandler.post(() -> {
            mRunning = false;
            Listener listener = mListener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onDownloadSuccess(mFile);
            } else {
                listener.onDownloadFailed(error);
            }
        });
    }
}
