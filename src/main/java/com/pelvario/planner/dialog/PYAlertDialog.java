/*
 * Wraps a platform AlertDialog whose two buttons close it only when the listener agrees. create
 * sets the title and message, and the optional setters replace the default button labels. show
 * adds the buttons, sizes the message text in sp, and then replaces the buttons' click handlers.
 * Because the handlers are swapped after show, a press no longer closes the dialog by itself; it
 * closes only when onNegativeClicked or onPositiveClicked returns true.
 */
package com.pelvario.planner.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

public class PYAlertDialog {
    private final AlertDialog mDialog;
    private final int mMessageTextSize;
    private final SimpleDialogButtonClickListener mListener;
    private String mNegativeText = "取消";
    private String mPositiveText = "确定";

    private PYAlertDialog(Activity activity, String title, String message, int messageTextSize, SimpleDialogButtonClickListener listener) {
        mDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
        mMessageTextSize = messageTextSize;
        mListener = listener;
    }

    public static PYAlertDialog create(Activity activity, String title, String message, int messageTextSize, SimpleDialogButtonClickListener listener) {
        return new PYAlertDialog(activity, title, message, messageTextSize, listener);
    }

    public PYAlertDialog setNegativeText(String text) {
        mNegativeText = text;
        return this;
    }

    public PYAlertDialog setPositiveText(String text) {
        mPositiveText = text;
        return this;
    }

    public void show() {
        // Labels are read only here, so setNegativeText and setPositiveText take effect only when
        // called before show.
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, (DialogInterface.OnClickListener) null);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, (DialogInterface.OnClickListener) null);
        mDialog.show();
        // findViewById and getButton return the views only after show has built the dialog's
        // layout; called earlier they would give null.
        TextView message = mDialog.findViewById(android.R.id.message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMessageTextSize);
        // Replacing the button's own listener bypasses AlertDialog's automatic dismissal, so a
        // listener returning false keeps the dialog open.
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (mListener.onNegativeClicked()) {
                mDialog.dismiss();
            }
        });
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (mListener.onPositiveClicked()) {
                mDialog.dismiss();
            }
        });
    }
}
