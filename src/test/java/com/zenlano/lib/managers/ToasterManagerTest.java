/*
 * Drives the home list by scrolling to check the promotional toaster. Remote config turns it on
 * with a delay before display of 2 and between displays of 0, and a session count of 5 is seeded
 * in prefs before launch. Requests whose path ends in "/toaster" are counted on the server to tell
 * when the app asked for toaster content. A scroll reversed within the delay must send none; a
 * scroll held past it shows the toaster; a tap on it hides it; a later scroll sends a second
 * request yet must not show it again. stop() clears BaseHomeActivity's static fields like the
 * other home tests.
 */
package com.zenlano.lib.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.LauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backends;
import standin.RemoteConfigRoute;
import standin.StandInServer;

/** Scrolling the list shows the promo toaster once; read, it is not shown again. */
@RunWith(RobolectricTestRunner.class)
public class ToasterManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
        BaseHomeActivity.mMag = null;
    }

    private long toasterRequests() {
        // Counts every recorded request whose path ends in "/toaster", across the whole test.
        return server.requests().stream().filter(r -> r.endsWith("/toaster")).count();
    }

    private static boolean toasterShown(Activity home) {
        View headline = home.findViewById(R.id.toaster_headline);
        return headline != null && headline.isShown();
    }

    @Test
    public void theToasterShowsOnceAndNotAgainOnceRead() throws Exception {
        // the app reads the wall clock (campaign dates, ad timer): a real date, not the emulator's epoch
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = Backends.start();
        server.route(RemoteConfigRoute.class).set("and_mob_display_toaster", "true")
                .set("and_mob_toaster_delay_before_display", "2").set("and_mob_toaster_delay_between_display", "0");
        // apply updates the in-memory prefs at once, so the value is seen by the launch that
        // follows.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("pref_number_of_session", 5).apply();
        AppDriver.start(new Intent(app, LauncherActivity.class));
        Activity home = AppDriver.start(AppDriver.nextStarted(20000));
        RecyclerView list = home.findViewById(R.id.items_list);
        // The list needs items before scrollBy can move it.
        assertTrue(AppDriver.runUntil(() -> list.getAdapter().getItemCount() > 0, 10000));

        // scrolling back up before the delay cancels the toaster
        list.scrollBy(0, 40);
        // Returning to the top right after scrolling down is the case that must cancel the pending
        // display.
        list.scrollBy(0, -40);
        // A condition that never holds makes runUntil simply run the app for the full 3000 ms.
        AppDriver.runUntil(() -> false, 3000);
        assertEquals(0, toasterRequests());

        list.scrollBy(0, 40);
        assertTrue(AppDriver.runUntil(() -> toasterShown(home), 10000));
        // The toaster root is two levels above its headline; the touch target is looked up inside
        // that root.
        View toaster = (View) home.findViewById(R.id.toaster_headline).getParent().getParent();
        toaster.findViewById(R.id.item_touch).performClick();
        // Tapping marks the toaster as read and must hide it within 5000 ms.
        assertTrue(AppDriver.runUntil(() -> !toasterShown(home), 5000));

        list.scrollBy(0, -40);
        list.scrollBy(0, 40);
        // Waiting for the second request proves the scroll triggered the toaster again, so its
        // absence below comes from the read state.
        assertTrue(AppDriver.runUntil(() -> toasterRequests() == 2, 10000));
        // Gives the second response a second to be applied before checking the toaster stays
        // hidden.
        AppDriver.runUntil(() -> false, 1000);
        assertFalse(toasterShown(home));
    }
}
