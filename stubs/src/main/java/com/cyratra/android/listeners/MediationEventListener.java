/*
 * Stand-in for the recommendation vendor's SDK (not served by the registry): how a TaboolaWidget
 * reports to the mediation adapter that set it up (DfpCustomEventBanner, MoPubCustomEventBanner).
 */
package com.cyratra.android.listeners;

public interface MediationEventListener {

  void onAdLoaded();

  void onAdFailedToLoad(String reason);

  void onAdClicked();

  void onAdOpened();

  void onAdClosed();

  void onAdLeftApplication();
}
