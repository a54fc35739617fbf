/*
 * Tests how the example host code hands the widget to two ad mediation hosts and reports its
 * visibility, under Robolectric. recorder builds a listener for any interface that appends each
 * call to mEvents and keeps the last View it is given in mBanner. Each host test makes a request
 * with an empty setup (expected to fail) and then a valid one. It idles the main looper so the
 * banner loads, clicks the widget, and checks the events and the widget's settings. The visibility
 * test scrolls the article, forces a scroll-changed dispatch, idles three seconds and reads the
 * broadcast intents.
 */
package com.cyratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cyratra.android.utils.TaboolaVisibilityManager;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.mopub.mobileads.CustomEventBanner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HostExampleTest {
  /**
   * Calls from every recorded listener in one test, in order, so a failed request and a later load
   * appear in one list; JUnit makes a new test instance per method, so each test starts empty.
   */
  private final List<String> mEvents = new ArrayList<>();
  /**
   * The last View passed as the final argument of any recorded call; the MoPub test reads the
   * widget from here because it only gets the banner through onBannerLoaded.
   */
  private View mBanner;

  /** A host listener that notes each call (and a failure's code, a loaded banner view). */
  @SuppressWarnings("unchecked")
  private <T> T recorder(Class<T> type) {
    // Only the last argument is inspected: onAdFailedToLoad(adapter, 0) is recorded as
    // "onAdFailedToLoad 0", an enum error becomes its name (e.g. "onBannerFailed UNSPECIFIED"),
    // and any other call is just its method name.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      // args is null for a method with no parameters, so there is no last argument then.
      Object last = args == null ? null : args[args.length - 1];
      if (last instanceof View) {
        mBanner = (View) last;
      }
      mEvents.add(method.getName() + (last instanceof Integer ? " " + last : last instanceof Enum ? " " + ((Enum<?>) last).name() : ""));
      return null;
    });
  }

  /**
   * Creates, starts and resumes a plain activity to host the banners.
   */
  private static Activity activity() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * Advances the paused main looper's clock by ms and runs what falls due; idleFor(0) runs only
   * what is already due.
   */
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void googleHostGetsTheWidgetSetUpFromItsLineAndTheWidgetsEvents() {
    Activity activity = activity();
    // With "{}" as its parameter this request fails, giving the first recorded event,
    // "onAdFailedToLoad 0".
    HostExample.requestGoogleBanner(activity, "{}", recorder(MediationBannerListener.class));
    CustomEventAdapter host = HostExample.requestGoogleBanner(activity, HostExample.GOOGLE_PARAMETER,
        recorder(MediationBannerListener.class));
    // Lets the posted load work run before the banner view is read.
    idleFor(0);
    // The host's banner view is a ViewGroup whose first child is the widget.
    TaboolaWidget widget = (TaboolaWidget) ((ViewGroup) host.getBannerView()).getChildAt(0);
    widget.performClick();
    assertEquals("[onAdFailedToLoad 0, onAdLoaded, onAdClicked]", mEvents.toString());
    Map<String, String> settings = widget.getSettings();
    // String.join turns a missing key into "null", so a lost setting shows in the failure message.
    assertEquals("zenlano-app thumbnails-a Mid Article article mix https://www.news.example/article/123 dfp",
        String.join(" ", settings.get("publisher"), settings.get("mode"), settings.get("placement"),
            settings.get("page_type"), settings.get("target_type"), settings.get("url"), settings.get("mediated_via")));
    // Only this host's widget carries a command; the MoPub widget's commands are asserted empty.
    assertEquals("{darkMode=true}", widget.getCommands().toString());
  }

  @Test
  public void moPubHostGetsTheWidgetWithoutItsOwnKeysAndTheWidgetsEvents() {
    Activity activity = activity();
    CustomEventBanner.CustomEventBannerListener listener = recorder(CustomEventBanner.CustomEventBannerListener.class);
    // An empty server map makes the load fail with the UNSPECIFIED error; the same listener is
    // reused, so both loads record into one list.
    HostExample.loadMoPubBanner(activity, new HashMap<>(), listener);
    // url is not among these extras, yet the widget's url is asserted below.
    Map<String, String> server = new HashMap<>();
    server.put("publisher", "zenlano-app");
    server.put("mode", "thumbnails-a");
    server.put("placement", "Mid Article");
    server.put("item_click_enabled", "true");
    HostExample.loadMoPubBanner(activity, server, listener);
    idleFor(0);
    TaboolaWidget widget = (TaboolaWidget) ((ViewGroup) mBanner).getChildAt(0);
    widget.performClick();
    assertEquals("[onBannerFailed UNSPECIFIED, onBannerLoaded, onBannerClicked]", mEvents.toString());
    assertEquals("mopub https://www.news.example/article/123 true", String.join(" ", widget.getSettings().get("mediated_via"),
        widget.getSettings().get("url"), widget.getSettings().get("item_click_enabled")));
    assertEquals("{}", widget.getCommands().toString());
  }

  @Test
  public void scrollingTheWidgetHalfIntoSightAndOutAgainBroadcastsItsVisibility() {
    Activity activity = activity();
    ScrollView scroll = HostExample.openArticle(activity, recorder(TaboolaVisibilityManager.OnTaboolaVisibilityListener.class));
    idleFor(0);
    HostExample.scrollHalfIn(scroll);
    // what the next frame does on a device (Robolectric draws no frames)
    ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    // Advances the looper clock three seconds so any delayed visibility work runs before the
    // broadcasts are read.
    idleFor(3000);
    // Broadcasts pile up over the test, hence one here and two after scrolling back.
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(1, sent.size());
    Intent last = sent.get(0);
    assertEquals(TaboolaVisibilityManager.ACTION_TABOOLA_VISIBILITY_EVENT, last.getAction());
    // The default false makes a missing extra fail this check.
    assertTrue(last.getBooleanExtra(TaboolaVisibilityManager.ARG_VISIBILITY_EVENT, false));
    assertEquals(((ViewGroup) scroll.getChildAt(0)).getChildAt(1).getId(), last.getIntExtra(TaboolaVisibilityManager.ARG_TABOOLA_ID, 0));
    assertEquals("[onVisible]", mEvents.toString());
    // Scrolls back to the top so the widget leaves sight, then dispatches the scroll change again.
    scroll.scrollTo(0, 0);
    ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    idleFor(3000);
    sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(2, sent.size());
    // The second broadcast is the new one; the default true makes a missing extra fail the check.
    assertFalse(sent.get(1).getBooleanExtra(TaboolaVisibilityManager.ARG_VISIBILITY_EVENT, true));
    assertEquals("[onVisible, onInvisible]", mEvents.toString());
  }
}
