package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial: a(request) loads, a() shows. No ad network is reached, so
 * nothing ever loads and nothing is shown.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void a(AdRequest request) {
    }

    public void a() {
    }
}
