/*
 * Posts a short toast to the main thread, so it can be called from any thread, such as a network
 * or download thread.
 */
package com.pelvario.planner.utils;

import android.os.Handler;
import android.os.Looper;

import com.pelvario.planner.other.Toaster;

public class UIHelper {

    public static void toastSafely(String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toaster.show(message, false));
    }
}
