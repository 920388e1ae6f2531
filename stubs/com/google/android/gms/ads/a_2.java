package com.google.android.gms.ads;

/** Stand-in for a Google Mobile Ads listener type (see InterstitialAd). */
public class a_2 extends AdListener {
}
