/*
 * Runs AdServerClient.getAd against a StandInServer that routes only AdServerRoute's hosts, with
 * an active Wi-Fi network and a shadowed advertising-id client. The listener appends either the
 * parsed AdContentData or the error's string form to results, and the client's tracking callback
 * appends each URL to tracked; both are synchronized lists so the test thread can read what
 * callbacks add. request() clears results, sets the placement, calls getAd and pumps the main
 * looper until a result arrives or 10 seconds pass, then asserts there is exactly one. Tests cover
 * a VAST ad, a wrapper, a display ad, error answers, and a network failure followed by a timeout.
 */
package tv.melsadex.adserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.AdServerRoute;
import standin.StandInServer;
import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.DisplayAdContentData;
import tv.melsadex.adserver.adData.VastAdContentData;
import tv.melsadex.adserver.playservices.ShadowAdvertisingIdClient;
import tv.melsadex.utils.MelsadexError;

/** AdServerClient.getAd against the ad stand-in, as BaseMelsadexAd makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class AdServerClientTest {

    private StandInServer server;
    private Context context;
    private AdServerClient client;
    /**
     * Each getAd call should add exactly one entry here, from onSuccess or onFailure.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<>());

    private final AdServerResponseListener listener = new AdServerResponseListener() {
        @Override
        public void onSuccess(AdContentData adContent) {
            results.add(adContent);
        }

        @Override
        public void onFailure(MelsadexError error) {
            // Errors are stored as strings, so tests compare them with MelsadexError values plus
            // "".
            results.add(error + "");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Only the ad server hosts are routed, and useAsBackend points the app's requests at this
        // server.
        server = StandInServer.start().route(new AdServerRoute(), AdServerRoute.HOSTS).useAsBackend();
        context = RuntimeEnvironment.getApplication();
        // the device's network, as a phone names it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // tracked::add receives every tracking URL the ads fire, in firing order.
        client = new AdServerClient(context, tracked::add, 7000, "video/.*(?i)(mp4|webm|matroska)", "", "parallax|classic");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object request(String pid) throws InterruptedException {
        results.clear();
        // Each test picks a placement id the route answers differently.
        client.setPlacement(pid, "NativeVideo");
        client.getAd(listener);
        long end = System.currentTimeMillis() + 10000;
        // Sleeps 20 ms between idles so work on other threads can post its result.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one result: a second callback for the same request would fail here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void vastAdIsParsedWithMediaSettingsAndTrackingByType() throws Exception {
        VastAdContentData ad = (VastAdContentData) request("article-inread");

        assertTrue(server.requests().contains("POST /r.adserver.example/rich/article-inread?responseSerialization=v2"));
        assertEquals("https://r.adserver.example/media/ad.mp4", ad.getMediaFile().mediaFileURL);
        // The media file is also probed with a HEAD request.
        assertTrue(server.requests().contains("HEAD /r.adserver.example/media/ad.mp4"));
        assertEquals("https://r.adserver.example/landing", ad.getClickThroughUrl());
        assertEquals(AdContentData.CreativeDataType.CreativeDataVast, ad.getCreativeDataType());
        assertEquals("Publicité", ad.getContentComponents().getLabel().getText());
        assertEquals("fullscreen", ad.getContentBehavior().getPlayerClick());
        // A tracking type with no URL in the ad must not appear in the map.
        assertFalse(ad.getTrackingEventHashMap().containsKey("acceptInvitation"));

        ad.trackImpression(context);
        ad.trackStart(context);
        ad.trackProgressEvent(context, 5000);
        ad.trackProgressEvent(context, 8400);
        // The impression URL ends in a run-time t value, so the expected string takes it from the
        // first tracked URL; the whole list must match, so each of the four calls adds exactly one
        // URL, in call order.
        assertEquals(List.of("https://r.adserver.example/track/impression?pid=article-inread&t=" + tracked.get(0).split("t=")[1],
                "https://r.adserver.example/track/start",
                "https://r.adserver.example/track/progress-5s",
                "https://r.adserver.example/track/progress-80pc"), tracked);
    }

    @Test
    public void wrapperGivesTheWrappedAdWithTheWrapperTrackingAdded() throws Exception {
        VastAdContentData ad = (VastAdContentData) request("wrapper");

        // The wrapper's inner VAST is fetched with a GET.
        assertTrue(server.requests().contains("GET /r.adserver.example/vast/inline.xml"));
        assertEquals("https://r.adserver.example/media/ad.mp4", ad.getMediaFile().mediaFileURL);
        ad.trackStart(context);
        ad.trackClick(context);
        // For each event the inner ad's URL is fired first, then the wrapper's.
        assertEquals(List.of("https://r.adserver.example/track/start", "https://r.adserver.example/track/wrapper-start",
                "https://r.adserver.example/track/click", "https://r.adserver.example/track/wrapper-click"), tracked);
    }

    @Test
    public void displayAdIsParsed() throws Exception {
        DisplayAdContentData ad = (DisplayAdContentData) request("display");

        assertEquals("https://r.adserver.example/media/display.png", ad.getMediaFile().mediaFileURL);
        assertEquals("parallax", ad.getMediaFile().type);
        assertEquals(300, ad.getMediaFile().width);
        assertEquals("https://r.adserver.example/landing", ad.getClickThroughUrl());
        ad.trackVisible(context, 1);
        // The second visibility report adds no URL, so only one visible event is fired.
        ad.trackVisible(context, 2);
        ad.trackClick(context);
        assertEquals(List.of("https://r.adserver.example/track/display-visible-1s", "https://r.adserver.example/track/display-click"), tracked);
    }

    @Test
    public void noAdServerErrorAndBrokenVastGiveTheirErrors() throws Exception {
        assertEquals(MelsadexError.NotFilled + "", request("noad"));
        assertEquals(MelsadexError.AdServerError + "", request("error"));
        // The additional error lives on the enum constant and outlives each test, so it is cleared
        // before checking.
        MelsadexError.XmlError.setAdditionalError(null);
        // The failure string starts with the error's name, before the first ":".
        assertEquals(MelsadexError.XmlError.getName(), ((String) request("malformed")).split(":")[0]);
        assertEquals("100", MelsadexError.XmlError.getAdditionalError());
    }

    @Test
    public void networkErrorFailsOnceAndTheNextRequestTimesOut() throws Exception {
        // With the server stopped the request fails to connect and must end in AdServerError.
        server.stop();
        assertEquals(MelsadexError.AdServerError + "", request("article-inread"));
        // Eight seconds of looper time must bring no second callback, such as a late timeout,
        // after the error.
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        assertEquals(1, results.size());

        // The socket listens with a backlog of 1 but never accepts, so a request to it gets no
        // answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // SETTING points the backend at the silent port; finally clears it so later tests are
            // unaffected.
            System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            results.clear();
            client.getAd(listener);
            // Within 8 seconds of looper time the only result must be Timeout.
            shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
            assertEquals(List.of(MelsadexError.Timeout + ""), results);
        } finally {
            System.clearProperty(StandInServer.SETTING);
        }
    }
}
