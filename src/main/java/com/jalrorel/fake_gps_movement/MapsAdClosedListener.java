/*
 * Ad listener bound to one MapsActivity that hands every ad-closed event back to that activity's
 * loadInterstitialAd.
 */
package com.jalrorel.fake_gps_movement;

import com.google.android.gms.ads.AdListener;

class MapsAdClosedListener extends AdListener {
    final MapsActivity activity;

    MapsAdClosedListener(final MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed(){
        // Another interstitial is requested each time the ad closes.
        activity.loadInterstitialAd();
    }
}
