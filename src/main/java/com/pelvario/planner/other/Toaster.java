/*
 * Shows a short or long toast, chosen by the flag, through the application context. The caller
 * must be on a thread with a Looper; UIHelper.toastSafely posts it to the main thread.
 */
package com.pelvario.planner.other;

import android.widget.Toast;

import com.pelvario.planner.MainApplication;

public class Toaster {

    public static void show(String message, boolean longDuration) {
        Toast.makeText(MainApplication.getInstance(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
