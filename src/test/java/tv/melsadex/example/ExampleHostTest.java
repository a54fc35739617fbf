/*
 * Runs the example host activity under Robolectric against a StandInServer that serves the ad and
 * tracking routes, and checks what a user would see and what the server is asked for. Each test
 * builds a host with host() or playing() and waits for listener names in host.events. It moves the
 * main looper's clock with idle() or waitFor() and then checks slot heights, started activities
 * and the server's request log. After each clock step, runServices() hands every service start to
 * one EventService controller, kept in the service and startId fields, so tracking requests go out
 * as they would on a device.
 */
package tv.melsadex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.AdServerRoute;
import standin.MelsadexTrackingRoute;
import standin.StandInServer;
import tv.melsadex.adserver.parser.xml.identity.ClientIdentity;
import tv.melsadex.adserver.playservices.ShadowAdvertisingIdClient;
import tv.melsadex.sdk.R;
import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.adContent.views.AdapterAdContentView;
import tv.melsadex.sdk.featureFlags.FeatureConfigManager;
import tv.melsadex.sdk.publisher.BaseMelsadexAd;
import tv.melsadex.teadsevent.service.EventService;

/** The example host's placements against the ad stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class ExampleHostTest {

    /**
     * A new server is started in setUp and stopped in tearDown, so each test's request log holds
     * only its own requests.
     */
    private StandInServer server;
    private Application app;
    /** The running tracking service, and the last start id it was given. */
    private ServiceController<EventService> service;
    /**
     * Incremented for each intent delivered, so every startCommand gets a new id, as Android
     * gives.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Both routes sit on one server, and useAsBackend sends the SDK's network calls to it, so
        // every ad, config and tracking request shows up in server.requests().
        server = StandInServer.start().route(new AdServerRoute(), AdServerRoute.HOSTS)
                .route(new MelsadexTrackingRoute(), MelsadexTrackingRoute.HOSTS).useAsBackend();
        app = RuntimeEnvironment.getApplication();
        // the device's network, as a phone names it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for its type name, so the field is written by
        // reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Installed as the active network, so the SDK sees a connected Wi-Fi device.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // animator durations off (developer options), as the progress bar animates each progress tick
        ValueAnimator.setDurationScale(0);
        // no Chrome custom tabs on this device
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // the device's media player can play the stand-in's 10 s video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.urlFor("r.adserver.example", "/media/ad.mp4")),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // Stopped after every test, even a failed one, so the next setUp can start a new server.
        server.stop();
    }

    @Test
    public void inReadInScrollViewExpandsWhenScrolledIntoViewAndTracks() throws Exception {
        // The placement id ends up in the ad request path, and the routes' answer for that path
        // decides which creative comes back.
        ExampleHostActivity host = host("scroll", "article-inread");
        waitFor(() -> host.events.contains("melsadexAdDidLoad"));
        idle(1000);
        // Loaded but not yet scrolled to, the slot stays at 1 px and playback has not started.
        assertEquals(1, host.slot.getHeight());
        assertFalse(host.events.contains("melsadexAdDidStart"));

        // Scrolls until the slot's top reaches the top of the viewport, which brings it into view
        // and lets it expand.
        host.article.scrollTo(0, host.slot.getTop());
        idle(1000);
        assertTrue(host.slot.getHeight() > 100);
        // Tracking calls are GETs issued through the event service, so they only appear once
        // runServices has delivered them.
        waitFor(() -> requested("/track/impression") && requested("/track/start"));

        // the end screen closes itself after its countdown and the slot collapses
        idle(20000);
        // The 20 s of looper time cover the 10 s video registered in setUp plus the end screen's
        // countdown before the collapse callback.
        waitFor(() -> host.events.contains("melsadexAdDidCollapse"));
        idle(1000);
        // A collapsed slot measures 1 px again, the same as before the ad played.
        assertEquals(1, host.slot.getHeight());
        waitFor(() -> requested("/track/complete"));
    }

    @Test
    public void inReadInRecyclerViewInsertsTheAdRowAndKeepsTheOtherRows() throws Exception {
        ExampleHostActivity host = host("list", "article-list");
        waitFor(() -> host.events.contains("melsadexAdDidLoad"));
        ((LinearLayoutManager) host.list.getLayoutManager()).scrollToPositionWithOffset(ExampleHostActivity.AD_POSITION - 1, 0);
        // Lets the RecyclerView lay out the rows around the ad position after the scroll.
        idle(1000);

        int ad = ExampleHostActivity.AD_POSITION;
        // Twelve host rows plus the ad row that the SDK inserted gives 13 items in the list's
        // adapter.
        assertEquals(ExampleHostActivity.PARAGRAPHS + 1, host.list.getAdapter().getItemCount());
        View adRow = host.list.findViewHolderForAdapterPosition(ad).itemView;
        // The row at position 5 is the SDK's own view, and it has been expanded past 100 px.
        assertTrue(adRow instanceof AdapterAdContentView && adRow.getHeight() > 100);
        assertEquals("Paragraphe " + (ad - 1), ((TextView) host.list.findViewHolderForAdapterPosition(ad - 1).itemView).getText());
        // The host rows keep their order around the ad: position 4 still reads "Paragraphe 4", and
        // "Paragraphe 5" has moved to position 6.
        assertEquals("Paragraphe " + ad, ((TextView) host.list.findViewHolderForAdapterPosition(ad + 1).itemView).getText());
        waitFor(() -> requested("/track/start"));
    }

    @Test
    public void inReadTopViewLoadsOnAttach() throws Exception {
        ExampleHostActivity host = host("top", "article-top");
        // The activity never calls load for this container, so isLoaded turning true shows the
        // widget loaded on its own once attached.
        waitFor(() -> host.topView.isLoaded());
        idle(1000);
        // The request log holds method, host, path and query, so this checks the ad call was a
        // POST asking for v2 serialization.
        assertTrue(server.requests().contains("POST /r.adserver.example/rich/article-top?responseSerialization=v2"));
        assertTrue(host.topView.getHeight() > 100);
        waitFor(() -> requested("/track/start"));
    }

    @Test
    public void customMelsadexViewReceivesTheAd() throws Exception {
        ExampleHostActivity host = host("custom", "article-custom");
        waitFor(() -> host.events.contains("melsadexAdDidLoad"));
        // The video surface is placed in the custom view as soon as the ad loads, before any
        // scroll.
        assertTrue(host.customView.getMediaContainer().getChildAt(0) instanceof TextureView);

        host.article.scrollTo(0, host.customView.getTop());
        idle(1000);
        // The expand comes through only because the host's listener answers the will-expand
        // callback, and scrolling reaches the SDK through containerDidMove.
        assertTrue(host.events.contains("melsadexAdDidExpand"));
        assertTrue(host.customView.getHeight() > 100);
        waitFor(() -> requested("/track/start"));
    }

    @Test
    public void displayCreativeShowsItsImageAndTracksVisibleTime() throws Exception {
        // This placement id returns an image creative rather than a video.
        ExampleHostActivity host = host("scroll", "display");
        waitFor(() -> host.events.contains("melsadexAdDidLoad"));
        host.article.scrollTo(0, host.slot.getTop());
        // 1500 ms of looper time is more than the one visible second that the second tracking call
        // waits for.
        idle(1500);

        // The SDK puts its content view as the slot's first child.
        AdContentView adView = (AdContentView) host.slot.getChildAt(0);
        // The image is drawn as the background of the media container's first child.
        assertTrue(adView.getMediaContainer().getChildAt(0).getBackground() != null);
        assertTrue(host.slot.getHeight() > 100);
        waitFor(() -> requested("/track/display-impression") && requested("/track/display-visible-1s"));
    }

    @Test
    public void playerClickOpensFullscreenAndBackReturnsToTheSlot() throws Exception {
        ExampleHostActivity host = playing("article-fullscreen");
        AdContentView adView = (AdContentView) host.slot.getChildAt(0);
        View player = adView.getMediaContainer().getChildAt(0);
        player.performClick();

        // Robolectric only records startActivity, so the test takes the intent and builds the
        // fullscreen activity itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<FullscreenActivity> fullscreen = Robolectric.buildActivity(FullscreenActivity.class, started).setup();
        // The same player view has been moved out of the slot and into the fullscreen screen.
        assertTrue(player.getParent() != adView.getMediaContainer());
        assertTrue(host.events.contains("melsadexAdDidTakeOverFullScreen"));

        fullscreen.get().onBackPressed();
        fullscreen.pause().stop().destroy();
        assertTrue(host.events.contains("melsadexAdDidDismissFullscreen"));
        // After back, the player is reparented into the slot's media container again.
        assertTrue(player.getParent() == adView.getMediaContainer());
    }

    @Test
    public void callToActionOpensTheBrowserAndItsCloseIsTracked() throws Exception {
        ExampleHostActivity host = playing("article-cta");
        AdContentView adView = (AdContentView) host.slot.getChildAt(0);
        // The button's click starts the SDK's internal browser.
        adView.getCallToActionButton().performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, started).setup();
        WebView page = browser.get().findViewById(R.id.melsadex_BrowserWebView);
        // The browser's WebView is given the creative's landing page, with no redirect through
        // tracking.
        assertEquals("https://r.adserver.example/landing", shadowOf(page).getLastLoadedUrl());
        // The click is tracked as a separate GET to the tracking path.
        waitFor(() -> requested("/track/click"));

        // back: the system finishes the task's root activity (Robolectric leaves that step to the test)
        browser.get().findViewById(R.id.melsadex_ActionBarBack).performClick();
        browser.get().finishAfterTransition();
        assertTrue(host.events.contains("melsadexAdDidOpenInternalBrowser"));
        assertTrue(host.events.contains("melsadexAdDidClickBrowserClose"));
    }

    @Test
    public void remoteConfigFlagIsStoredAndReadAndTheLogLevelApplies() throws Exception {
        // a VPAID flag left by an earlier remote config
        FeatureConfigManager.getInstance(app).updateConfig("{\"featureAndroid\":{\"VPAID\":{\"*\":true}}}");
        // The log extra goes through LogLevel.valueOf, so it must match a constant name exactly,
        // such as info.
        Intent intent = new Intent(app, ExampleHostActivity.class).putExtra("container", "scroll").putExtra("pid", "article-inread").putExtra("log", "info");
        Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        // The first placement reads the stored flag, VPAID on, and asks for the JavaScript MIME
        // type.
        assertEquals("application/javascript", ClientIdentity.vpaidMimeType);

        // the stand-in's config turns VPAID off: the next placement asks for no VPAID creative
        waitFor(() -> !FeatureConfigManager.getInstance(app).isFeatureEnabled("VPAID"));
        // The same intent again, built after the server's remote config has switched VPAID off.
        Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        // With the flag off, the client identity sends an empty VPAID MIME type.
        assertEquals("", ClientIdentity.vpaidMimeType);
        // The remote config file was fetched from its CDN path during the first placement.
        assertTrue(server.requests().contains("GET /cdn.sdk-vendor.example/media/sdk/1.0.3/remote_config.json"));

        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseMelsadexAd.LOG_TAG)) {
            // Each entry reads as priority plus message, e.g. Log.INFO is 4, so the load line
            // reads "4 Load...".
            logs.add(item.type + " " + item.msg);
        }
        assertTrue(logs.contains(Log.INFO + " Load..."));
        // At info level no debug line (priority 3) reaches the console.
        assertTrue(logs.stream().noneMatch(log -> log.startsWith(Log.DEBUG + " ")));
    }

    // rules the placements above rest on

    @Test
    public void outOfViewThePlayerPausesAndBackInViewItResumes() throws Exception {
        ExampleHostActivity host = playing("article-pause");
        // Scrolling back to the top moves the playing slot out of view.
        host.article.scrollTo(0, 0);
        idle(500);
        assertTrue(host.events.contains("melsadexAdDidPause"));
        waitFor(() -> requested("/track/pause"));

        // Bringing the slot back into view resumes playback, which sends the resume tracking call.
        host.article.scrollTo(0, host.slot.getTop());
        idle(500);
        waitFor(() -> requested("/track/resume"));
    }

    @Test
    public void noAdLeavesTheSlotCollapsedAndCleanRequestsNothingMore() throws Exception {
        // The "noad" placement id gets no ad, so loading fails.
        Intent intent = new Intent(app, ExampleHostActivity.class).putExtra("container", "list").putExtra("pid", "noad");
        ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        ExampleHostActivity host = controller.get();
        waitFor(() -> host.events.contains("melsadexAdDidFailLoading"));
        host.list.scrollToPosition(ExampleHostActivity.AD_POSITION);
        idle(500);
        // The ad row is still at position 5 after the failed load, but it stays at 1 px.
        assertEquals(1, host.list.findViewHolderForAdapterPosition(ExampleHostActivity.AD_POSITION).itemView.getHeight());

        // Destroying the activity runs onDestroy, which cleans the ad.
        controller.pause().stop().destroy();
        idle(500);
        assertTrue(host.events.contains("melsadexAdDidClean"));
        // Exactly one ad POST in the log shows that cleaning did not trigger any further ad
        // request.
        assertEquals(1, server.requests().stream().filter(request -> request.startsWith("POST /r.adserver.example/rich/")).count());
    }

    @Test
    public void aFullscreenScreenWithoutItsAdFinishes() {
        // Id 9999 names no ad content, so the screen has nothing to show.
        Intent intent = new Intent(app, FullscreenActivity.class).putExtra("adcontent_id", 9999);
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, intent).create();
        // The activity finishes itself during create.
        assertTrue(controller.get().isFinishing());
        // Destroyed at once, so no activity is left running after the test.
        controller.destroy();
    }

    /** A scroll placement scrolled into view: expanded and playing */
    private ExampleHostActivity playing(String pid) throws Exception {
        // Used by every test that needs a video already playing in the scroll slot.
        ExampleHostActivity host = host("scroll", pid);
        waitFor(() -> host.events.contains("melsadexAdDidLoad"));
        host.article.scrollTo(0, host.slot.getTop());
        idle(1000);
        // DidStart arrives only after the expand and once the player has begun.
        waitFor(() -> host.events.contains("melsadexAdDidStart"));
        return host;
    }

    private ExampleHostActivity host(String container, String pid) {
        Intent intent = new Intent(app, ExampleHostActivity.class).putExtra("container", container).putExtra("pid", pid);
        // setup() runs create, start and resume, so the ad's onResume has also run by the time the
        // host is returned.
        return Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
    }

    private boolean requested(String path) {
        for (String request : server.requests()) {
            // Matches by prefix, so a tracking GET carrying a query string still counts; POSTs
            // never match.
            if (request.startsWith("GET /r.adserver.example" + path)) {
                return true;
            }
        }
        return false;
    }

    /** Lets time pass on the main thread (animations, playback). */
    private void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        // Services started during that time only run when runServices delivers them.
        runServices();
    }

    /**
     * Runs the tracking service as Android does: one running service gets each startService,
     * and is created again only once it has stopped itself.
     */
    private void runServices() {
        Intent intent;
        // Robolectric records startService without running it, so each call pops and delivers the
        // next recorded intent until none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that stopped itself is destroyed and a new one is created for the next
            // intent; a running service is reused.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) {
                    service.destroy();
                }
                service = Robolectric.buildService(EventService.class, intent).create();
            }
            // Flags are 0, and the start id grows by one each time, as the system would give it.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is real time, not looper time, so a condition that never turns true
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances about one frame of looper time, 16 ms.
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            runServices();
            // The real sleep gives the server and the SDK's background threads time to answer.
            Thread.sleep(20);
        }
    }
}
