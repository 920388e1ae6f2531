/*
 * Dialog button handler that closes the AlertDialog it was built with, whatever button or index
 * triggered it.
 */
package com.jalrorel.fake_gps_movement;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissDialogCancelListener implements DialogInterface.OnClickListener {
    final MapsActivity activity;
    final AlertDialog dialog;

    DismissDialogCancelListener(final MapsActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The stored dialog is dismissed, not the dialogInterface argument, so the constructor
        // must receive the same dialog this listener is attached to.
        dialog.dismiss();
    }

}
