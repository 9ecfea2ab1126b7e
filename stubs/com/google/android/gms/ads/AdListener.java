package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener: the one event the app handles.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
