/*
 * Tests the push path end to end under Robolectric. A broadcast carrying push extras is sent and
 * leads to a start of PushService, which the test then runs itself because Robolectric only
 * records started services. The service must post exactly one notification: its title comes from
 * the extras, its channel exists, its content intent carries the deep link, and its first action
 * saves the article and shows a toast when sent. A second test checks that SchemeActivity reads
 * the push flag and id from the top-level extras even when a nested "extras" bundle sits beside
 * them.
 */
package com.zenlano.lib.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.batch.android.Batch;
import com.batch.android.BatchPushPayload;
import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.SchemeActivity;
import com.zenlano.lib.managers.BookmarkManager;
import com.zenlano.lib.objects.Article;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backends;
import standin.StandInServer;

/** A push becomes a notification that opens its deep link; its bookmark action saves the article. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        // Only the first test starts a server, so server stays null after the second one.
        if (server != null) server.stop();
    }

    @Test
    public void aPushIsNotifiedItsTapOpensTheLinkAndItsBookmarkActionSavesTheArticle() throws Exception {
        server = Backends.start();
        // The article id at the end of this link, 1003, is the id the bookmark check looks for at
        // the end.
        String link = "gament://goto:content:actualite:1003";
        // Uses the cloud-messaging receive action with this package as category, so a receiver
        // registered for that action in this app gets it; has_bookmarks "true" is what the first
        // notification action is checked against.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra(Batch.Push.EXTRA_PUSH_ID, "push-1").putExtra(BatchPushPayload.EXTRA_DEEPLINK, link)
                .putExtra("title", "Alerte").putExtra("msg", "Les dirigeants arrivent à Bruxelles")
                .putExtra("has_bookmarks", "true");
        app.sendBroadcast(push);
        // Runs the main looper so the broadcast is delivered before the started services are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the startService call without running it, so the recorded intent is
        // used to create and start the service here.
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // runUntil polls the condition for up to 10000 ms, so the test does not assume the service
        // posts synchronously.
        assertTrue(AppDriver.runUntil(() -> shadowOf(notifications).size() == 1, 10000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Alerte", notification.extras.getString(Notification.EXTRA_TITLE));
        // Since Android 8 a notification needs an existing channel, so the channel named by the
        // notification must have been created.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // The tap target is checked through the intent saved in the PendingIntent, which must hold
        // the deep link under PushService.SCHEME.
        assertEquals(link, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(PushService.SCHEME));

        // Sending the action's PendingIntent plays the part of a tap on the first notification
        // button.
        notification.actions[0].actionIntent.send();
        assertTrue(AppDriver.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(app.getString(R.string.bookmark_saved_ok), ShadowToast.getTextOfLatestToast());
        BookmarkManager bookmarks = BookmarkManager.getInstance();
        // Bookmarks are read back through readArticlesFromFile before the lookup, so the check
        // goes through that read path.
        bookmarks.readArticlesFromFile(app);
        Article saved = new Article();
        // isExist is given an Article carrying only the id taken from the deep link.
        saved.mId = "1003";
        assertTrue(bookmarks.isExist(saved));
    }

    @Test
    public void thePushFlagAndIdAreReadBesideANestedBundle() {
        // A nested bundle under "extras" sits beside the flag and id; both values must still be
        // found at the top level.
        Bundle extras = new Bundle();
        extras.putBundle("extras", new Bundle());
        extras.putBoolean("fromPush", true);
        extras.putString("pushId", "push-1");
        assertTrue(SchemeActivity.getFromPushValue(extras));
        assertEquals("push-1", SchemeActivity.getPushIdValue(extras));
    }
}
