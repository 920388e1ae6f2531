/*
 * Dialog click handler that dismisses the AlertDialog given at construction, ignoring the button
 * index passed in.
 */
package com.jalrorel.fake_gps_movement;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MapsActivity activity;
    final AlertDialog dialog;

    DismissDialogListener(final MapsActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The stored dialog is closed rather than dialogInterface, so this listener should be
        // paired with the dialog it was constructed with.
        dialog.dismiss();
    }

}
