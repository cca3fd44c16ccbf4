package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network interstitial: loadAd() loads, show() shows. No ad
 * network is reached, so nothing ever loads and nothing is shown.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void loadAd() {
    }

    public void show() {
    }
}
