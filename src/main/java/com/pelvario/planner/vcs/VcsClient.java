/*
 * Fetches a URL's body as text on a new background thread and reports the result on the main
 * thread through VcsCallback. A non-200 status, a timeout or any other exception goes to onFailed.
 * A 200 with an empty body gives onSuccess with an empty string. Each call starts its own thread;
 * calls share nothing and cannot be cancelled.
 */
package com.pelvario.planner.vcs;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class VcsClient {

    public interface VcsCallback {
        void onFailed(Exception e);

        void onSuccess(String versionData);
    }

    public static void fetch(String address, VcsCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                // Ten seconds each for connecting and for waiting on a read, so an unresponsive
                // server ends in onFailed instead of holding the thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // \A matches only at the start of the input, so the whole body is one
                        // token; hasNext covers an empty body.
                        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                        String text = scanner.hasNext() ? scanner.next() : "";
                        mainHandler.post(() -> callback.onSuccess(text));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any exception, including a malformed address or a non-HTTP connection, is
                // delivered to the callback on the main thread.
                mainHandler.post(() -> callback.onFailed(e));
            }
        }).start();
    }
}
