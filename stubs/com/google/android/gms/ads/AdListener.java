package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' listener (see InterstitialAd): c() runs when an ad closes. */
public class AdListener {
    public void c() {
    }
}
