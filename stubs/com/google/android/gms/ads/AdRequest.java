package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request: the stand-in ads load without one, so it holds nothing.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static class Builder {

        /**
         * Drops the ID; the SDK's builder records test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
