package com.lorlerex.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyratra.android.HostExample;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;
import standin.TrackingRoute;

@RunWith(RobolectricTestRunner.class)
public class LorlerexTrackingPluginTest {
  /**
   * Holds background tasks until runAll, so no request leaves before runPings.
   */
  private final PausedExecutorService mBackground = new PausedExecutorService();
  private final Context mContext = RuntimeEnvironment.getApplication();
  private StandInServer mServer;

  @Before
  public void setUp() throws IOException {
    mServer = StandInServer.start().route(new TrackingRoute(), TrackingRoute.HOST).useAsBackend();
    ShadowPausedAsyncTask.overrideExecutor(mBackground);
  }

  @After
  public void tearDown() {
    mServer.stop();
    mBackground.shutdown();
  }

  /** Lets the pings' AsyncTasks run, then their onPostExecute. */
  private void runPings() {
    // Background work runs first so its onPostExecute is posted; idling the main looper then runs
    // it. In the other order the result would not be handled before the next call.
    mBackground.runAll();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aConversionReachesTheTrackerOnceWhileTrackerPingsAlwaysGo() {
    HostExample.purchaseConfirmed(mContext, "CMD-1");
    runPings();
    // Sent again after the tracker accepted it, so no request is expected for it.
    HostExample.purchaseConfirmed(mContext, "CMD-1");
    HostExample.articleRead(mContext, false);
    HostExample.articleRead(mContext, false);
    runPings();
    List<String> sent = mServer.requests();
    // One conversion plus the two article pings; the repeated CMD-1 adds none.
    assertEquals(3, sent.size());
    // \w+ and [0-9.]+ match values that change between runs; the request itself is the failure
    // message.
    assertTrue(sent.get(0), sent.get(0).matches("GET /webo\\.solution\\.tracker\\.example/fcgi-bin/dispatch\\.fcgi\\?a\\.A=co"
        + "&a\\.si=4021&a\\.cp=7&g\\.ism=1&g\\.did=\\w+&a\\.iid=CMD-1&a\\.cid=&a\\.re=9\\.99&a\\.inu=1&ca=[0-9.]+&a\\.opt=offre:mensuel"));
    assertTrue(sent.get(2), sent.get(2).contains("&a.cp=8&"));
  }

  @Test
  public void aConversionTheTrackerRefusedIsSentAgain() {
    // Every tracker request is answered 503 with an empty body, so the first CMD-2 does not count
    // as delivered.
    mServer.route(request -> request.send(503, null, new byte[0]), TrackingRoute.HOST);
    HostExample.purchaseConfirmed(mContext, "CMD-2");
    runPings();
    HostExample.purchaseConfirmed(mContext, "CMD-2");
    runPings();
    assertEquals(2, mServer.requests().size());
  }
}
