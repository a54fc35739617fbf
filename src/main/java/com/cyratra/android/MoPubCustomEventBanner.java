/*
 * Adapts a Taboola widget to the MoPub custom-event banner interface in the same way as the Google
 * adapter. loadBanner builds a command map from local and server extras, then configures and
 * fetches a TaboolaWidget and wraps it in a LinearLayout. The MediationEventListener callbacks
 * translate widget events into MoPub banner events on the listener saved by loadBanner, mapping
 * opened to expanded and closed to collapsed.
 */
package com.cyratra.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.cyratra.android.listeners.MediationEventListener;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.MediationUtils;

import java.util.HashMap;
import java.util.Map;

public class MoPubCustomEventBanner extends CustomEventBanner implements MediationEventListener {
  private static final String TAG = MoPubCustomEventBanner.class.getSimpleName();
  private static final String MEDIATED_VIA_VALUE_MOPUB = "mopub";
  /**
   * A list containing all the parameters that should be ignored when building the commands list.
   */
  private static final String[] IGNORED_PARAMETERS = new String[]{"Clickthrough-Url", "mopub-intent-ad-report", "com_mopub_ad_width", "com_mopub_ad_height", "broadcastIdentifier"};
  private LinearLayout mTaboolaContainer;
  private CustomEventBannerListener mCustomEventBannerListener;

  @Override
  protected void loadBanner(final Context context,
                            final CustomEventBannerListener customEventBannerListener,
                            final Map<String, Object> localExtras,
                            final Map<String, String> serverExtras) {
    Logger.d(TAG, "loadBanner :: creating ad view");
    mCustomEventBannerListener = customEventBannerListener;

    // Local extras are copied first with toString(), then server extras overwrite any same keys;
    // null values are skipped in both. Example: local placement=a and server placement=b gives
    // placement=b.
    final HashMap<String, String> commands = new HashMap<>();
    for (String key : localExtras.keySet()) {
      final Object value = localExtras.get(key);
      if (value != null) {
        commands.put(key, value.toString());
      }
    }

    for (String key : serverExtras.keySet()) {
      final String value = serverExtras.get(key);
      if (value != null) {
        commands.put(key, value);
      }
    }

    // Removal runs after both merges, so these keys are dropped whichever map supplied them, e.g.
    // com_mopub_ad_width never reaches fillProperties or pushCommands.
    for (String ignoredParameter : IGNORED_PARAMETERS) {
      commands.remove(ignoredParameter);
    }

    final TaboolaWidget taboolaWidget = new TaboolaWidget(context);
    taboolaWidget.setMediationEventListener(this);
    taboolaWidget.setMediatedVia(MEDIATED_VIA_VALUE_MOPUB); // set mediation partner
    // Must precede pushCommands, since it strips the widget property keys from the map.
    MediationUtils.fillProperties(taboolaWidget, commands);
    taboolaWidget.pushCommands(commands);
    taboolaWidget.fetchContent();
    Logger.d(TAG, "loadBanner :: ad view created, waiting to load");
    mTaboolaContainer = new LinearLayout(context);
    final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mTaboolaContainer.setLayoutParams(params);
    mTaboolaContainer.addView(taboolaWidget);
  }

  /**
   * Nothing is torn down here; the container and listener stay in their fields until the next
   * loadBanner replaces them.
   */
  @Override
  protected void onInvalidate() {

  }

  @Override
  public void onAdLoaded() {
    Logger.d(TAG, "ad successfully loaded");
    mCustomEventBannerListener.onBannerLoaded(mTaboolaContainer);
  }

  @Override
  public void onAdFailedToLoad(final String reason) {
    Logger.e(TAG, "Failed to load Taboola ad. reason: " + reason);
    // The reason string is only logged; MoPub always receives UNSPECIFIED.
    mCustomEventBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
  }

  @Override
  public void onAdClicked() {
    mCustomEventBannerListener.onBannerClicked();
  }

  @Override
  public void onAdOpened() {
    mCustomEventBannerListener.onBannerExpanded();
  }

  @Override
  public void onAdClosed() {
    mCustomEventBannerListener.onBannerCollapsed();
  }

  @Override
  public void onAdLeftApplication() {
    mCustomEventBannerListener.onLeaveApplication();
  }
}
