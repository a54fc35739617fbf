package com.zenlano.lib.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenlano.lib.AppDriver;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The article tests' way through the app: waits for the stand-in server, follows the activities the app starts. */
public final class ArticleRun {

    private ArticleRun() {
    }

    public static void await(BooleanSupplier condition) {
        assertTrue("timed out", AppDriver.runUntil(condition, 15000));
    }

    /** Starts each activity the app asks for, until one of this class is on screen. */
    public static <T extends Activity> T follow(Class<T> type) {
        while (true) {
            Intent next = AppDriver.nextStarted(15000);
            assertTrue("no " + type.getSimpleName() + " started", next != null);
            if (next.getComponent() == null) {
                continue; // another app's screen (e.g. the permission dialog)
            }
            Activity activity = AppDriver.start(next);
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
    }

    /** Opens a deep link of the app's scheme, as a tap on a link would. */
    public static <T extends Activity> T openLink(String link, Class<T> type) {
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return follow(type);
    }

    /** Launches the app, up to the home screen. */
    public static HomeActivity launch() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return follow(HomeActivity.class);
    }

    /** What a test leaves in the app's static state (the menu, the remote config's settings). */
    public static void reset() {
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
        BaseHomeActivity.mMag = null;
    }
}
