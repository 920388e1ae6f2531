package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' full-screen ad (an ad service): after loadAd an
 * ad is ready (isLoaded()); show() shows it, and it closes at once, so it is used up and the
 * listener's onAdClosed() runs. shownCount counts the ads shown.
 */
public class InterstitialAd {
    public static int shownCount;
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        ready = true;
    }

    public boolean isLoaded() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        shownCount++;
        // Closes at once; the library calls onAdClosed only after the user dismisses the ad.
        if (listener != null) listener.onAdClosed();
    }
}
