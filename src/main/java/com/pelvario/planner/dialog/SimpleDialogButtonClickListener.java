/*
 * Answers a PYAlertDialog button press: true closes the dialog, false leaves it open.
 */
package com.pelvario.planner.dialog;

public interface SimpleDialogButtonClickListener {
    boolean onNegativeClicked();

    boolean onPositiveClicked();
}
