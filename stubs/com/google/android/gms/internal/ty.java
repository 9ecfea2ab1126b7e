package com.google.android.gms.internal;

/**
 * Stand-in for a piece of the ad SDK's inside, with just what ll.java uses.
 */
class ty {
    static void e(String message) {
        android.util.Log.e("Ads", message);
    }
}
