/*
 * Checks the SDK's logging in two ways: console output filtered by the level the publisher sets
 * through MelsadexLog, and RemoteLog's posting of events to the tracking route. The log level is
 * static, so tearDown sets it back to error after every test. RemoteLog is a single instance per
 * context, with an interceptor that adds a field to each form before it is posted.
 */
package tv.melsadex.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.MelsadexTrackingRoute;
import standin.StandInServer;
import tv.melsadex.sdk.publisher.MelsadexLog;

/** The SDK's logs, on the console at the level set by the publisher, and to the log server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {

    private StandInServer server;

    @After
    public void tearDown() {
        // The level is static, so it is reset here to keep one test's level from leaking into the
        // next.
        MelsadexLog.setLogLevel(MelsadexLog.LogLevel.error);
        // Only the second test starts a server, so the first leaves this field null.
        if (server != null) server.stop();
    }

    @Test
    public void logLevelSetByThePublisherFiltersTheConsole() {
        MelsadexLog.setLogLevel(MelsadexLog.LogLevel.warning);
        ConsoleLog.i("LevelTest", "info");
        // At warning level the info line is dropped and this warning is kept, even though its
        // message is null.
        ConsoleLog.w("LevelTest", null);
        MelsadexLog.setLogLevel(MelsadexLog.LogLevel.verbose);
        // After the level is switched to verbose, the verbose line is kept, making 2 entries for
        // the tag.
        ConsoleLog.v("LevelTest", "verbose");

        assertEquals(2, ShadowLog.getLogsForTag("LevelTest").size());
        // The first entry kept is the warning, with its null message printed as "null".
        assertEquals("null", ShadowLog.getLogsForTag("LevelTest").get(0).msg);
    }

    @Test
    public void forcedEventsArePostedOthersOnceTheConfigEnablesThem() throws Exception {
        MelsadexTrackingRoute route = new MelsadexTrackingRoute();
        server = StandInServer.start().route(route, MelsadexTrackingRoute.HOSTS).useAsBackend();
        Context context = RuntimeEnvironment.getApplication();
        RemoteLog log = RemoteLog.getInstance(context);
        // The interceptor runs on each form before it is posted; the expected body shows appId
        // placed first.
        log.setInterceptor(form -> form.map.put("appId", context.getPackageName()));

        // Not forced, and remote logging is not enabled yet, so this event is dropped.
        log.sendEvent("load", false, "pid", "p1");
        // Passing true as the second argument posts it even before remote logging is enabled; the
        // pairs after it become form fields.
        log.sendEvent("error", true, "pid", "p1", "code", 405);
        // Enables remote logging for every later event.
        log.parseConfig("{\"remoteLog\":{\"enabled\":true}}");
        log.sendEvent("start", false);

        long end = System.currentTimeMillis() + 10000;
        while (route.posts().size() < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        String posts = String.join("\n", route.posts());
        // Two posts, error and start, confirm the load event was never sent, not just delayed.
        assertEquals(2, route.posts().size());
        // Field order follows the calls: appId from the interceptor, then event, then pid and code
        // in the order given.
        assertTrue(posts, posts.contains("appId=" + context.getPackageName() + "&event=error&pid=p1&code=405"));
        assertTrue(posts, posts.contains("event=start"));
        assertTrue(server.requests().contains("POST /log.sdk-vendor.example/event"));
    }
}
