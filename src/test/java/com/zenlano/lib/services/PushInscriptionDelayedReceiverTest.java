/*
 * Configures the push sign-up module through remote config with batch_tag "europe" and delay_hours
 * 48, launches to the home, and taps push_close once the module shows. It then checks three
 * stages: the pref push_inscription_europe is set false, an alarm is scheduled about 48 hours
 * ahead, and firing that alarm starts PushInscriptionDelayedService, which removes the pref. The
 * pref name joins "push_inscription_" with the batch_tag. BaseHomeActivity's static fields are
 * cleared after the test.
 */
package com.zenlano.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.content.SharedPreferences;

import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.LauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.Backends;
import standin.RemoteConfigRoute;
import standin.StandInServer;

/** "later" on the list's push sign-up module sets a reminder; the reminder asks the question again. */
@RunWith(RobolectricTestRunner.class)
public class PushInscriptionDelayedReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
        BaseHomeActivity.mMag = null;
    }

    @Test
    public void laterSchedulesTheReminderThatResetsTheAnswer() throws Exception {
        // the app reads the wall clock (campaign dates, ad timer): a real date, not the emulator's epoch
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = Backends.start();
        server.route(RemoteConfigRoute.class).set("and_push_inscription", "{\"active\":true,\"title\":\"Europe\",\"delay_hours\":48,"
                + "\"batch_tag\":\"europe\",\"rubrics\":[{\"slug\":\"une\",\"mobile\":{\"position\":\"1\",\"position_sectioned\":\"0:1\"}}]}");
        AppDriver.start(new Intent(app, LauncherActivity.class));
        Activity home = AppDriver.start(AppDriver.nextStarted(20000));
        assertTrue(AppDriver.runUntil(() -> home.findViewById(R.id.push_close) != null, 10000));
        home.findViewById(R.id.push_close).performClick();

        SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // The default true means false can only come from a value the tap wrote.
        assertFalse(prefs.getBoolean("push_inscription_europe", true));
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Integer division truncates: 48 hours minus 5 seconds of elapsed time is 172795000 ms,
        // which gives 47, so both 47 and 48 are accepted.
        long hours = (reminder.getTriggerAtMs() - System.currentTimeMillis()) / 3600000L;
        assertTrue(hours >= 47 && hours <= 48);

        // Sending the alarm's PendingIntent does what AlarmManager would do at trigger time.
        reminder.operation.send();
        // A short run lets the main looper deliver the alarm's broadcast before the started
        // service is inspected.
        AppDriver.runUntil(() -> false, 200);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushInscriptionDelayedService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start, so the service is created and started with the
        // recorded intent.
        Robolectric.buildService(PushInscriptionDelayedService.class, service).create().startCommand(0, 1);
        // contains is used rather than the value, so the pref must be removed, not merely set to
        // true.
        assertTrue(AppDriver.runUntil(() -> !prefs.contains("push_inscription_europe"), 10000));
    }
}
