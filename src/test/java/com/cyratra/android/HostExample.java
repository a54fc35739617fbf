/*
 * The hosts' part for the libraries nothing in the app calls (README, "Examples"): what the Google
 * Mobile Ads SDK does with DfpCustomEventBanner, what the MoPub SDK does with
 * MoPubCustomEventBanner, and what an app does with TaboolaVisibilityManager and
 * LorlerexTrackingPlugin. HostExampleTest and LorlerexTrackingPluginTest run it.
 */
package com.cyratra.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cyratra.android.utils.TaboolaVisibilityManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.lorlerex.tracking.LorlerexTrackingPlugin;
import com.mopub.mobileads.CustomEventBanner;

import java.util.HashMap;
import java.util.Map;

public class HostExample {
  /** The "parameter" of the ad unit's custom event line: widget settings plus a free command. */
  public static final String GOOGLE_PARAMETER = "{\"publisher\":\"zenlano-app\",\"mode\":\"thumbnails-a\","
      + "\"placement\":\"Mid Article\",\"page_type\":\"article\",\"target_type\":\"mix\",\"darkMode\":\"true\"}";

  /**
   * Google Mobile Ads SDK 8.4.0: its CustomEventAdapter loads the class the line names, and hands it
   * the line's parameter and the extras the app added for that class
   * ({@code AdRequest.Builder().addCustomEventExtrasBundle(DfpCustomEventBanner.class, extras)}).
   */
  public static CustomEventAdapter requestGoogleBanner(Context context, String parameter, MediationBannerListener listener) {
    Bundle line = new Bundle();
    line.putString("class_name", DfpCustomEventBanner.class.getName());
    line.putString("parameter", parameter);
    Bundle extras = new Bundle();
    extras.putString("url", "https://www.news.example/article/123");
    extras.putString("mode", "thumbnails-b");
    Bundle mediationExtras = new Bundle();
    mediationExtras.putBundle(DfpCustomEventBanner.class.getName(), extras);
    CustomEventAdapter host = new CustomEventAdapter();
    host.requestBannerAd(context, listener, line, AdSize.BANNER, null, mediationExtras);
    return host;
  }

  /** MoPub SDK 5.8.0: the custom event's data from the ad unit, and the local extras MoPubView adds. */
  public static void loadMoPubBanner(Context context, Map<String, String> serverExtras,
                                     CustomEventBanner.CustomEventBannerListener listener) {
    Map<String, Object> localExtras = new HashMap<>();
    localExtras.put("broadcastIdentifier", 7L);
    localExtras.put("com_mopub_ad_width", 320);
    localExtras.put("com_mopub_ad_height", 50);
    localExtras.put("url", "https://www.news.example/article/123");
    new MoPubCustomEventBanner().loadBanner(context, listener, localExtras, serverExtras);
  }

  /** An app: a screenful of article, the widget below it, its visibility followed while scrolling. */
  public static ScrollView openArticle(Activity activity, TaboolaVisibilityManager.OnTaboolaVisibilityListener listener) {
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    column.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().heightPixels);
    TaboolaWidget widget = new TaboolaWidget(activity);
    widget.setId(View.generateViewId());
    widget.setPublisher("zenlano-app").setMode("thumbnails-a").setPlacement("Below Article").setPageType("article");
    column.addView(widget);
    ScrollView scroll = new ScrollView(activity);
    scroll.addView(column);
    activity.setContentView(scroll);
    widget.fetchContent();
    TaboolaVisibilityManager manager = new TaboolaVisibilityManager(widget);
    manager.setVisibilityListener(listener);
    manager.subscribeForScrollEvents();
    return scroll;
  }

  /** The reader scrolls until half of the widget is in sight. */
  public static void scrollHalfIn(ScrollView scroll) {
    View widget = ((ViewGroup) scroll.getChildAt(0)).getChildAt(1);
    scroll.scrollTo(0, widget.getTop() + widget.getHeight() / 2 - scroll.getHeight());
  }

  /** An app, once a purchase is confirmed: one conversion per order, sent once. */
  public static void purchaseConfirmed(Context context, String orderId) {
    LorlerexTrackingPlugin plugin = new LorlerexTrackingPlugin(context, 4021, 7);
    plugin.invoiceId = orderId;
    plugin.totalAmount = 9.99;
    plugin.numberOfItems = 1;
    plugin.addCustomParameter("offre", "mensuel");
    plugin.conversionPing();
  }

  /** An app: a ping on every article read, and one on the first launch only. */
  public static void articleRead(Context context, boolean firstLaunch) {
    LorlerexTrackingPlugin plugin = new LorlerexTrackingPlugin(context, 4021, 8);
    if (firstLaunch) {
      plugin.trackerPingUnique();
    } else {
      plugin.trackerPing();
    }
  }
}
