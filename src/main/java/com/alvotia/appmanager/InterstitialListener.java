/*
 * Starts loading a fresh interstitial each time one is closed, so a later showInterstitialAd call
 * has a request already under way.
 */
package com.alvotia.appmanager;

import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {
    final MainActivity activity;

    InterstitialListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdClosed() {
        activity.loadInterstitialAd();
    }
}
