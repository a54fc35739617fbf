/*
 * Robolectric tests that video links open VideoActivity and that its WebView loads the player page
 * for the article served by the server from Backends.start. open routes the link from a bare
 * activity, checks the started class, and returns the player WebView of the screen it starts.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backends;
import standin.StandInServer;

/** A video link opens VideoActivity, which loads the article's lead video player page in its WebView. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = Backends.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static WebView open(String link) {
        Utils.openLink(Robolectric.buildActivity(Activity.class).setup().get(), link);
        Intent intent = AppDriver.nextStarted(10000);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The WebView's context is the started activity, which the close check reaches through
        // getContext.
        return AppDriver.start(intent).findViewById(R.id.video_layout_video);
    }

    @Test
    public void loadsTheLeadVideoPage() {
        WebView player = open("video:actualite:1003");
        // Article 1003 has a lead video, so its embed URL is what the WebView loads.
        assertEquals("http://www.dailymotion.com/embed/video/x8standin", shadowOf(player).getLastLoadedUrl());
        Activity video = (Activity) player.getContext();
        // The close button must finish the screen.
        video.findViewById(R.id.video_layout_close).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void withoutLeadVideoLoadsTheHeaderPlayer() {
        // Article 1006 has no lead video, so the header's player URL is loaded instead.
        WebView player = open("video:actualite:1006");
        assertEquals("http://www.youtube.com/embed/standin6", shadowOf(player).getLastLoadedUrl());
    }
}
