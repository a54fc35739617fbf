/*
 * Seeds a customer token and two local purchases, one pending an attach and one pending an
 * unsubscribe, then runs SyncLocalPurchaseWithBackend once. The test polls until Utils reports no
 * sync is required, then checks that both customer API POSTs were sent, so every pending purchase
 * is handled in one run, and that one purchase remains in the local list.
 */
package com.zenlano.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenlano.lib.managers.InAppPurchaseManager.LocalPurchase;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backends;
import standin.CustomerRoute;
import standin.StandInServer;

/** The purchase sync sends every purchase not yet synced to the customer API (attach, unsubscribe), not only the first. */
@RunWith(RobolectricTestRunner.class)
public class SyncLocalPurchaseWithBackendTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception { server = Backends.start(); }

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void syncsEveryPurchaseNotYetSyncedThroughItsRoute() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("token_value", server.route(CustomerRoute.class).tokenFor(CustomerRoute.TEST_EMAIL)).apply();
        long now = System.currentTimeMillis();
        // Both purchases share a product but have different order ids, so they are two separate
        // entries.
        LocalPurchase attach = new LocalPurchase("lexpress_numerique_1", false, now, "GPA.1");
        attach.mSyncToPerform = LocalPurchase.SYNC_TO_PERFORM_ATTACH;
        LocalPurchase ended = new LocalPurchase("lexpress_numerique_1", false, now, "GPA.2");
        ended.mSyncToPerform = LocalPurchase.SYNC_TO_PERFORM_UNSUBSCRIBE;
        // Wrapped in an ArrayList because Arrays.asList gives a fixed-size list.
        Utils.setLocalPurchases(app, new ArrayList<>(Arrays.asList(attach, ended)));

        Robolectric.buildIntentService(SyncLocalPurchaseWithBackend.class, new Intent(app, SyncLocalPurchaseWithBackend.class)).create().startCommand(0, 1);
        // Polls up to 300 times 20 ms, 6 seconds in all, idling the main looper each pass so
        // callbacks posted to it run.
        for (int i = 0; i < 300 && Utils.isSynchronisationRequired(app); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(Utils.isSynchronisationRequired(app));
        // After the sync exactly one of the two purchases is kept locally.
        assertEquals(1, Utils.getLocalPurchases(app).size());
        // containsAll ignores order and extra requests; both routes just have to have been called.
        assertTrue(server.requests().containsAll(Arrays.asList("POST /api-customer.news.example/api/mobile/subscription/attachment",
                "POST /api-customer.news.example/api/user/unsubscribe")));
    }
}
