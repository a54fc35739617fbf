/*
 * Robolectric tests of buying from the offers screen. openOffers launches the app, follows the
 * offers link and waits until the store's price is shown. In the first test the purchase goes
 * unpaid, which leaves the user on the screen with abonnement in the drawer menu. In the second,
 * PaidStore.own has marked the product owned beforehand, so the purchase finishes the screen,
 * swaps that entry for mon-abonnement, and starts the confirmation screen and the
 * SyncLocalPurchaseWithBackend service. The service is then run from its captured intent and must
 * post the purchase to the server. menu() reads the static BaseHomeActivity.mMenuIndex, which the
 * launch fills and the teardown nulls.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.services.SyncLocalPurchaseWithBackend;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.views.ButtonWithLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.Backends;
import standin.StandInServer;

/** The offers screen, a purchase through the billing stand-in, the confirmation and the purchase sync. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = Backends.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
    }

    private static Activity launch() {
        // follow runs the launch through to the activity it ends on, and that activity is the
        // context the offers link is handled from.
        return AppDriver.follow(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class), 3000);
    }

    /** The app launched, then its offers deep link, with the store's price shown. */
    private static LandingPagerOffers openOffers() {
        Utils.manageUrlScheme(launch(), "gament://goto:offers", null, false);
        final LandingPagerOffers offers = Robolectric.buildActivity(LandingPagerOffers.class, started(false, LandingPagerOffers.class)).setup().get();
        // The cancelation text contains the store's price only once the store has answered, so
        // waiting for it makes the offer ready before any click.
        await(() -> ((TextView) offers.findViewById(R.id.landing_page_cancelation_info)).getText().toString().contains("9,99 €"));
        return offers;
    }

    private static void await(BooleanSupplier condition) {
        // If runUntil returns false, the test fails with no message.
        assertTrue(AppDriver.runUntil(condition, 15000));
    }

    /** The next activity (or service) of this class the app started, others passed over. */
    private static Intent started(boolean service, Class<?> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the application's started queue: intents before the match are consumed and are no
        // longer there for later calls. The service queue and the activity queue are read
        // separately.
        for (Intent next; (next = service ? app.getNextStartedService() : app.getNextStartedActivity()) != null; ) {
            // Intents without an explicit component are passed over.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The menu entries the drawer lists, as their slugs. */
    private static List<String> menu() {
        List<String> slugs = new ArrayList<>();
        // The entries are computed from mMenuIndex when menu() is called, so the same call gives a
        // different list before and after a purchase.
        for (MenuEntry entry : BaseHomeActivity.mMenuIndex.getListEntry(RuntimeEnvironment.getApplication())) {
            slugs.add(entry.mSlug);
        }
        return slugs;
    }

    @Test
    public void offerShowsTheStorePriceAndAnUnpaidPurchaseLeavesTheUserOnTheOffer() {
        LandingPagerOffers offers = openOffers();
        final ButtonWithLoader buy = offers.findViewById(R.id.landing_page_button);
        // Without an owned product, the button offers the free trial.
        assertEquals(offers.getString(R.string.landing_page_button_free_trial_text), buy.getText().toString());
        buy.performClick();
        // The click puts the button into loading mode; once it leaves that mode, the store has
        // answered.
        await(() -> !buy.isLoadingMode());
        assertFalse(Utils.isPremium(RuntimeEnvironment.getApplication()));
        assertFalse(offers.isFinishing());
        assertTrue(menu().contains("abonnement"));
        assertFalse(menu().contains("mon-abonnement"));
    }

    @Test
    public void paidPurchaseIsStoredSyncedAndConfirmed() {
        // Marks the product owned before the screen opens, so the purchase is answered as paid.
        PaidStore.own("lexpress_numerique_1");
        LandingPagerOffers offers = openOffers();
        ButtonWithLoader buy = offers.findViewById(R.id.landing_page_button);
        // With the product owned, the button shows its regular text rather than the free trial.
        assertEquals(offers.getString(R.string.landing_page_button_text), buy.getText().toString());
        buy.performClick();
        // The offers screen finishing is the sign that the purchase went through.
        await(offers::isFinishing);
        assertTrue(Utils.isPremium(RuntimeEnvironment.getApplication()));
        assertTrue(menu().contains("mon-abonnement"));
        assertFalse(menu().contains("abonnement"));
        // started passes over any activities queued before the confirmation screen.
        ConfirmSubscribeActivity confirm = Robolectric.buildActivity(ConfirmSubscribeActivity.class, started(false, ConfirmSubscribeActivity.class)).setup().get();
        assertEquals(confirm.getString(R.string.confirm_subscribe_title), ((TextView) confirm.findViewById(R.id.confirm_title)).getText().toString());
        Intent sync = started(true, SyncLocalPurchaseWithBackend.class);
        // Robolectric does not run a started IntentService by itself, so create and startCommand
        // run it here with the captured intent.
        Robolectric.buildIntentService(SyncLocalPurchaseWithBackend.class, sync).create().startCommand(0, 1);
        // Once the sync has finished, the flag is cleared and the server's request log must
        // contain the subscribe POST.
        await(() -> !Utils.isSynchronisationRequired(RuntimeEnvironment.getApplication()));
        assertTrue(mServer.requests().contains("POST /api-customer.news.example/api/mobile/subscribe"));
    }
}
