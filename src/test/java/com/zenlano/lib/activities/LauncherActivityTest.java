/*
 * Robolectric tests of where the launcher routes: each test starts LauncherActivity, takes the
 * intent it starts next, and checks that the intent targets HomeActivity with the expected extras
 * and menu. In one test the server is stopped at once and StandInServer.SETTING points at it, so
 * the remote loads get no answer and the menu comes from the local file. The teardown undoes the
 * server, the property and the BaseHomeActivity statics that the launch fills.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backends;
import standin.StandInServer;

/** The launcher loads the remote config, menu and magazine, checks the session, then opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        // server stays null if a test fails before starting it.
        if (server != null) server.stop();
        System.clearProperty(StandInServer.SETTING);
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
        BaseHomeActivity.mMag = null;
    }

    private Intent launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        AppDriver.start(intent);
        // The launcher's result is the intent it starts next, not an activity.
        return AppDriver.nextStarted(20000);
    }

    private static List<String> menuLabels(Activity home) {
        ListView menu = home.findViewById(R.id.menu_list);
        List<String> labels = new ArrayList<>();
        // Reads each adapter item as a MenuEntry and keeps its label, in menu order.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) labels.add(((MenuEntry) menu.getAdapter().getItem(i)).mLabel);
        return labels;
    }

    @Test
    public void launcherOpensHomeWithTheMenuOfTheRemoteConfig() throws Exception {
        server = Backends.start();
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so the assertion fails if the extra is absent: the launcher
        // must set it to false explicitly.
        assertFalse(next.getBooleanExtra(LauncherActivity.DISPLAY_SNACKBAR, true));
        // kiosque1 comes from the served magazine feed, so it begins with this server's address.
        assertTrue(BaseHomeActivity.mMag.kiosque1.startsWith(server.url()));
        // the served menu has direct actions the local fallback file does not
        assertTrue(menuLabels(AppDriver.start(next)).contains("Le magazine"));
    }

    @Test
    public void withoutServerTheMenuComesFromTheLocalFile() throws Exception {
        server = Backends.start();
        // Started only to get an address, then stopped at once.
        server.stop();
        // the backends stay pointed at the stopped server: nothing answers
        System.setProperty(StandInServer.SETTING, server.url());
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        List<String> labels = menuLabels(AppDriver.start(next));
        // The local fallback file gives 3 entries.
        assertEquals(3, labels.size());
        assertFalse(labels.contains("Le magazine"));
    }

    @Test
    public void aRefusedSessionLogsOutAndTellsHome() throws Exception {
        server = Backends.start();
        // Stores tokens that the server refuses, so the session check fails and the launcher logs
        // the user out.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("token_value", "expired").putString("refresh_token_value", "unknown").apply();
        Intent next = launch();
        // The default here is false, so only an explicit true passes.
        assertTrue(next.getBooleanExtra(LauncherActivity.DISPLAY_SNACKBAR, false));
        assertFalse(Utils.isUserConnected(RuntimeEnvironment.getApplication()));
    }
}
