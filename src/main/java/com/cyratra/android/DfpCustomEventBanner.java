/*
 * Adapts a Taboola widget to the Google Mobile Ads custom-event banner interface. requestBannerAd
 * merges the mediation bundle and the server parameter JSON into one string command map, then
 * configures and starts a TaboolaWidget with that map and wraps the widget in a LinearLayout. The
 * widget reports back through the MediationEventListener methods, which forward each event to the
 * CustomEventBannerListener saved by the latest request, so a request must come before any
 * callback.
 */
package com.cyratra.android;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.cyratra.android.listeners.MediationEventListener;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.MediationUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DfpCustomEventBanner implements CustomEventBanner, MediationEventListener {
  private static final String TAG = DfpCustomEventBanner.class.getSimpleName();
  private static final String MEDIATED_VIA_VALUE_DFP = "dfp";
  /**
   * Wrapper created anew by every request; it is what onAdLoaded hands to the listener as the
   * banner view.
   */
  private LinearLayout mTaboolaContainer;
  private CustomEventBannerListener mCustomEventBannerListener;

  @Override
  public void requestBannerAd(final Context context,
                              final CustomEventBannerListener customEventBannerListener,
                              final String serverParameter,
                              final AdSize adSize,
                              final MediationAdRequest mediationAdRequest,
                              final Bundle bundle) {
    Logger.d(TAG, "requestBannerAd :: creating ad view");
    mCustomEventBannerListener = customEventBannerListener;

    // Bundle entries go in first and JSON entries second, so a key present in both ends up with
    // the server parameter value, e.g. bundle mode=a and JSON {"mode":"b"} gives mode=b.
    final HashMap<String, String> commands = new HashMap<>();

    if(bundle != null){
      Set<String> keys = bundle.keySet();
      for (String key : keys) {
        // Bundle.getString yields null for non-String values, so those entries are skipped rather
        // than stored as null.
        String value = bundle.getString(key);
        if(value != null){
          commands.put(key,bundle.getString(key));
        }
      }
    } else {
      Logger.d(TAG, "requestBannerAd :: Bundle is null");
    }

    try {
      JSONObject jsonObject = new JSONObject(serverParameter);
      Iterator<String> keys = jsonObject.keys();
      while (keys.hasNext()){
        final String key = keys.next();
        final String value = jsonObject.getString(key);
        commands.put(key,value);
      }
    }catch (JSONException ignore){
      // A parse failure is only logged; the request still proceeds with whatever entries were
      // gathered.
      Logger.e(TAG, "invalid JSON passed in the \"serverParameter\"");
    }

    final TaboolaWidget taboolaWidget = new TaboolaWidget(context);
    // The listener is set before fetchContent so load and click events reach this adapter.
    taboolaWidget.setMediationEventListener(this);
    taboolaWidget.setMediatedVia(MEDIATED_VIA_VALUE_DFP); // set mediation partner
    // fillProperties consumes the widget property keys and removes them, so pushCommands
    // afterwards receives only the remaining keys; swapping these calls would push the property
    // keys as commands too.
    MediationUtils.fillProperties(taboolaWidget, commands);
    taboolaWidget.pushCommands(commands);
    taboolaWidget.fetchContent();
    Logger.d(TAG, "requestBannerAd :: ad view created, waiting to load");
    mTaboolaContainer = new LinearLayout(context);
    final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mTaboolaContainer.setLayoutParams(params);
    mTaboolaContainer.addView(taboolaWidget);
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onAdLoaded() {
    Logger.d(TAG, "ad successfully loaded");
    mCustomEventBannerListener.onAdLoaded(mTaboolaContainer);
  }

  @Override
  public void onAdFailedToLoad(final String reason) {
    Logger.e(TAG, "Failed to load Taboola ad. reason: " + reason);
    // Only a fixed code is forwarded (one the Google SDK defines); the reason text reaches just the log.
    mCustomEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);

  }

  @Override
  public void onAdClicked() {
    mCustomEventBannerListener.onAdClicked();
  }

  @Override
  public void onAdOpened() {
    mCustomEventBannerListener.onAdOpened();
  }

  @Override
  public void onAdClosed() {
    mCustomEventBannerListener.onAdClosed();
  }

  @Override
  public void onAdLeftApplication() {
    mCustomEventBannerListener.onAdLeftApplication();
  }
}
