/*
 * Dialog button handler that dismisses the dialog shared through DialogHelper, runs action 7 on
 * the stored target only when an action is pending, and reports the close on both paths.
 */
package com.melvinor.util;

import android.app.Activity;
import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    DismissClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal happens first, so the dialog is gone before the pending action or close
        // callback runs.
        DialogHelper.dialog.dismiss();
        if (DialogHelper.actionPending) {
            DialogHelper.performAction(activity, 7, DialogHelper.actionTarget);
            DialogHelper.onDialogClosed(activity);
        } else {
            DialogHelper.onDialogClosed(activity);
        }
    }
}
