package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' request (an ad service): asks for nothing. */
public class AdRequest {
    /** The emulator, as a test device. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /** Adds a test device. */
        public Builder addTestDevice(String device) {
            // Ignores the device; the library's builder records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
