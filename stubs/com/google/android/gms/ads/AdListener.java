package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (see InterstitialAd): onAdClosed() runs when an ad
 * closes.
 */
public class AdListener {
    public void onAdClosed() {
    }
}
