/*
 * A Robolectric test of the magazine screen. It loads the magazine feed into the static
 * BaseHomeActivity.mMag, opens the newsstand scheme link, builds the MagazineActivity that the
 * link started, and then checks its cover views, the cover image requests in the server's log, and
 * the store intent that the download button sends. The server starts in the constructor, which
 * JUnit runs once per test method, and stops in stop, which also nulls mMag.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.zenlano.lib.App;
import com.zenlano.lib.AppDriver;
import com.zenlano.lib.objects.Mag;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backends;
import standin.StandInServer;

/** `goto:newsstand` opens the magazine screen with both covers of the magazine feed. */
@RunWith(RobolectricTestRunner.class)
public class MagazineActivityTest {

    private final StandInServer server;

    public MagazineActivityTest() throws Exception { server = Backends.start(); }

    @After
    public void stop() { server.stop(); BaseHomeActivity.mMag = null; }

    @Test
    public void newsstandShowsBothCoversAndOffersTheKiosqueApp() throws Exception {
        // the feed as LauncherActivity.getMag loads it
        Parser.getJsonObjectFromServer(App.getInstance().getValue("url_mag"), true,
                r -> BaseHomeActivity.mMag = new Gson().fromJson(r.toString(), Mag.class), null);
        // The feed reply is asynchronous and the magazine screen reads mMag, so the test waits for
        // it before opening the screen.
        assertTrue(AppDriver.runUntil(() -> BaseHomeActivity.mMag != null, 5000));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.manageUrlScheme(from, "gament://goto:newsstand", null, false);
        // Builds the screen from the intent that the link started, so the screen gets that
        // intent's extras.
        MagazineActivity mag = Robolectric.buildActivity(MagazineActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, mag.magSmall.getVisibility());
        assertEquals(View.VISIBLE, mag.magLarge.getVisibility());
        // magImg stays invisible while both covers are shown.
        assertEquals(View.INVISIBLE, mag.magImg.getVisibility());
        // Both covers must be requested from the server; the check reads the server's request log,
        // not the image views.
        assertTrue(AppDriver.runUntil(() -> server.requests().contains("GET /static.news.example/kiosque/couverture-1.jpg")
                && server.requests().contains("GET /static.news.example/kiosque/couverture-2.jpg"), 5000));

        // the kiosque app is not installed: its store page
        mag.downloadView.performClick();
        Intent store = shadowOf(mag).getNextStartedActivity();
        // The store URI names the kiosque app by its package id.
        assertEquals("market://details?id=com.zenlano.magazine", store.getDataString());
    }
}
