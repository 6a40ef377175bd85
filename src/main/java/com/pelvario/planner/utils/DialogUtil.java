/*
 * Dismisses a DialogFragment only when it is attached. Allowing state loss lets this work even
 * after the host has saved its state, where a plain dismiss would throw.
 */
package com.pelvario.planner.utils;

import androidx.fragment.app.DialogFragment;

public class DialogUtil {

    public static void dismiss(DialogFragment dialog) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
