package com.jalrorel.fake_gps_movement;

import com.google.android.gms.ads.a_2;

class MapsAdClosedListener extends a_2 {
    final MapsActivity activity;

    MapsAdClosedListener(final MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(){
        // Another interstitial is requested each time c() is called.
        activity.loadInterstitialAd();
    }
}
