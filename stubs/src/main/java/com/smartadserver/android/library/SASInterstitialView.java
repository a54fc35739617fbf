package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Stand-in for SmartAdServer's {@code SASInterstitialView}: an interstitial that is never
 * opened. A load fails like {@link SASAdView#loadAd}'s, so the app's failure path (its interstitial
 * closed listener) runs; {@link #isAdWasOpened()} stays false.
 */
public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }

    public boolean isAdWasOpened() {
        return false;
    }
}
