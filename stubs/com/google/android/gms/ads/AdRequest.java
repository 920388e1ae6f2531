package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' request (an ad service, not served here): asks for nothing. */
public class AdRequest {
    /** The emulator, as a test device. */
    public static final String a = "emulator";

    public static class Builder {
        /** Adds a test device. */
        public Builder b(String device) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
