package com.zenlano.lib.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.smartadserver.android.library.ui.SASAdView;
import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.HomeActivity;
import com.zenlano.lib.activities.LauncherActivity;
import com.zenlano.lib.managers.SmartAdManager;
import com.zenlano.lib.objects.Insertion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.Backends;
import standin.RemoteConfigRoute;
import standin.StandInServer;

/** The launch interstitial after N sessions, and the rows inserted in the list where the remote config says. */
@RunWith(RobolectricTestRunner.class)
public class InsertionRowsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
        BaseHomeActivity.mMag = null;
    }

    @Test
    public void theInterstitialClosesIntoTheAppAndTheRowsLandWhereConfigured() throws Exception {
        // the app reads the wall clock (campaign dates, ad timer): a real date, not the emulator's epoch
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = Backends.start();
        server.route(RemoteConfigRoute.class).set("and_mob_display_smart_interstitiel", "true")
                .set("and_mob_display_marketing", "true").set("and_mob_infeed_sectioned_marketing", "1:2")
                .set("and_mob_display_infeed", "true").set("and_mob_infeed_sectioned_ads", "1:0")
                .set("and_mob_display_smartpave", "true").set("and_mob_infeed_sectioned_smartpave", "last");
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("pref_number_of_session", 5).apply();
        // on wifi: the interstitial is only asked for on a fast network
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        AppDriver.start(new Intent(app, LauncherActivity.class));
        Intent next = AppDriver.nextStarted(20000);
        // the interstitial was asked for, found no ad, and its closed path started the app
        SASAdView interstitial = ReflectionHelpers.getField(SmartAdManager.getInstance(), "mInterstitialView");
        assertTrue(interstitial.getLastRequest().contains("page=800001 format=12"));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // without a magazine, the marketing row can only be the rating module
        BaseHomeActivity.mMag = null;
        Activity home = AppDriver.start(next);
        RecyclerView list = home.findViewById(R.id.items_list);
        assertTrue(AppDriver.runUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        SmartphoneListAdapter rows = (SmartphoneListAdapter) list.getAdapter();
        int[] formats = new int[rows.getItemCount()];
        for (int i = 0; i < formats.length; i++) formats[i] = rows.getItemViewType(i);
        // the home is sectioned: banner, then per section its title and rows; in the 2nd section AdMob first
        // and the rating after its two articles, then the images' gallery, the pave after the last section
        assertEquals("[14, 0, 2, 3, 1, 16, 4, 4, 10, 1, 5, 1, 4, 4, 12]", java.util.Arrays.toString(formats));

        // the pave row asks the SmartAdServer stand-in (no ad); the AdMob row got no ad either
        list.scrollToPosition(14);
        assertTrue(AppDriver.runUntil(() -> list.findViewHolderForAdapterPosition(14) != null, 5000));
        SASAdView pave = (SASAdView) ((ViewGroup) list.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.smartpave)).getChildAt(0);
        assertTrue(pave.getLastRequest().contains("page=800003 format=13"));
    }

    @Test
    public void anAdPositionWithoutItsSectionIsSkipped() {
        Insertion.InFeed inFeed = new Insertion.InFeed();
        inFeed.admob.add("last");
        inFeed.admob.add("1");
        inFeed.admob.add("1:3");
        assertEquals(java.util.Collections.singletonList("3"), inFeed.getAdmobIndexHome(1, 1));
    }
}
