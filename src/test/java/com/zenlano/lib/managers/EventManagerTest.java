/*
 * Checks that the home list's live-event banner takes its title from the realtime-database node
 * "encart_evenementiel" at launch and then follows each rewrite of that node while the same
 * activity stays open. The test launches LauncherActivity, starts the activity it opens next as
 * the home, then writes two successive node values through RealtimeDatabaseRoute and waits for
 * each title in turn. stop() clears three static fields of BaseHomeActivity, which would otherwise
 * outlive the test in the same process.
 */
package com.zenlano.lib.managers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import standin.RealtimeDatabaseRoute;
import standin.StandInServer;

/** The live-event banner of the home list follows the realtime-database node. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
        // These fields are static, so they keep their values from one test to the next unless
        // reset here.
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
        BaseHomeActivity.mMag = null;
    }

    /**
     * Only the title varies between nodes, so a banner change can be traced to it; the title is
     * pasted into the JSON unescaped, so it must not contain a double quote or backslash.
     */
    private static String node(String title) {
        return "{\"active\":true,\"tag\":\"sommet\",\"deeplink_url\":\"gament://goto:content:actualite:1001\","
                + "\"dynamic_content\":{\"background_color_hex\":\"#C8102E\",\"text_color_hex\":\"#FFFFFF\",\"picto_url\":\"\",\"title\":\"" + title + "\"}}";
    }

    private static boolean banner(Activity home, String title) {
        TextView text = home.findViewById(R.id.evenemet_dynamic_text);
        // isShown is true only when the view and all its ancestors are visible; contentEquals
        // compares the text as a CharSequence, which also works when it is styled.
        return text != null && text.isShown() && title.contentEquals(text.getText());
    }

    @Test
    public void theBannerShowsAtLaunchAndFollowsTheEventNode() throws Exception {
        server = Backends.start();
        AppDriver.start(new Intent(app, LauncherActivity.class));
        // The intent LauncherActivity starts next, awaited for up to 20000 ms, is launched as the
        // home activity.
        Activity home = AppDriver.start(AppDriver.nextStarted(20000));
        // the node is active from the start: the sectioned home lists the banner first
        assertTrue(AppDriver.runUntil(() -> banner(home, "En direct : le sommet européen"), 10000));

        // The node is rewritten while the home stays open, and the banner must update within 15000
        // ms.
        server.route(RealtimeDatabaseRoute.class).set("encart_evenementiel", node("En direct : le sommet s'ouvre"));
        assertTrue(AppDriver.runUntil(() -> banner(home, "En direct : le sommet s'ouvre"), 15000));
        // A second rewrite shows the banner follows every change, not only the first one.
        server.route(RealtimeDatabaseRoute.class).set("encart_evenementiel", node("En direct : accord trouvé"));
        assertTrue(AppDriver.runUntil(() -> banner(home, "En direct : accord trouvé"), 15000));
    }
}
