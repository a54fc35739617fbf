package tv.melsadex.teadsevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.MelsadexTrackingRoute;
import standin.StandInServer;
import tv.melsadex.teadsevent.model.Event;
import tv.melsadex.teadsevent.service.EventService;
import tv.melsadex.teadsevent.storage.EventStorage;
import tv.melsadex.teadsevent.utils.Config;

/** Tracking URLs reach the tracking server through EventTracker, EventService and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().route(new MelsadexTrackingRoute(), MelsadexTrackingRoute.HOSTS).useAsBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trackedUrlIsSentThenRemovedFromStorage() throws Exception {
        Event event = new Event("https://tracking.example/track?action=ad&pid=7");
        EventTracker.getInstance().sendEvent(app, event);
        runStartedService(event.getId());

        waitFor(() -> EventStorage.getInstance(app).getEventById(event.getId()) == null);
        assertTrue(server.requests().contains("GET /tracking.example/track?action=ad&pid=7"));
    }

    @Test
    public void failedUrlIsKeptAndSentAgainWhenTheAlarmFires() throws Exception {
        Event event = new Event("https://tracking.example/fail/pixel?n=1");
        EventTracker.getInstance().sendEvent(app, event);
        runStartedService(event.getId());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        Event stored = EventStorage.getInstance(app).getEventById(event.getId());
        assertEquals(1, stored.getFailureCount());
        assertEquals(Config.firstRetryDelay, stored.getNextSending().getTime() - stored.getLastSending().getTime());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(stored.getNextSending().getTime(), alarm.getTriggerAtMs());

        // the retry delay has passed: the alarm wakes StartServiceReceiver, which starts the service
        stored.setNextSending(new Date(0));
        EventStorage.getInstance(app).updateEvent(stored);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(-1);

        waitFor(() -> EventStorage.getInstance(app).getEventById(event.getId()) == null);
        assertEquals(2, Collections.frequency(server.requests(), "GET /tracking.example/fail/pixel?n=1"));
    }

    /** Runs EventService the way Android does for the intent last given to startService. */
    private void runStartedService(long expectedEventId) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(EventService.class.getName(), intent.getComponent().getClassName());
        assertEquals(expectedEventId, intent.getLongExtra("event_id", -1));
        Robolectric.buildService(EventService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
