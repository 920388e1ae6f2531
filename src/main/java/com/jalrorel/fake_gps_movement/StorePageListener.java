/*
 * Dialog click handler that builds a market details URI from the hosting activity's package name
 * and launches it as a view intent, whichever button fires.
 */
package com.jalrorel.fake_gps_movement;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class StorePageListener implements DialogInterface.OnClickListener {
    final MapsActivity activity;

    StorePageListener(final MapsActivity activity) {
        this.activity = activity;
    }

    /**
     * The button index is ignored, so every button wired to this listener does the same thing.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Opens this app's page in the store app.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

}
