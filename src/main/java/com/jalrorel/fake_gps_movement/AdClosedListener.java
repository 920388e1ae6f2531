/*
 * Reloads the view's interstitial ad whenever the shown one is closed, so recordMove finds a fresh
 * ad loaded when the next move threshold is reached.
 */
package com.jalrorel.fake_gps_movement;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener {

    final FakeLocationView locationView;

    AdClosedListener(FakeLocationView fakeLocationView) {
        this.locationView = fakeLocationView;
    }

    @Override
    public void onAdClosed()
    {
        this.locationView.loadAd();
    }
}
