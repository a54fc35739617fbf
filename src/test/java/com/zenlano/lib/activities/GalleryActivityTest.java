/*
 * Opens a diaporama link from a bare host activity through Utils.openLink and checks the gallery
 * screen it leads to. The checks cover each slide's counter, caption and credit, hiding and
 * showing the toolbar and footer on a tap, and the share chooser. An article without slides must
 * show an error dialog and start nothing. A server is started and the host built before each test.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backends;
import standin.StandInServer;

/** A diaporama link opens GalleryActivity on its first slide; swipe, tap and share. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private StandInServer server;
    private Activity host;

    @Before
    public void start() throws Exception {
        server = Backends.start();
        // A bare Activity to open links from; its shadow records any activity it starts.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSlidesWithCounterAndCaption() {
        Utils.openLink(host, "diaporama:actualite:1004");
        // AppDriver.nextStarted waits up to 10 s for the intent, which must target GalleryActivity
        // before it is started.
        Intent intent = AppDriver.nextStarted(10000);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        Activity gallery = AppDriver.start(intent);
        // The counter shows the 1-based slide number over the slide count: the first of three
        // slides reads 1/3.
        assertEquals("1/3", text(gallery, R.id.gallery_counter));
        assertEquals("Photo de famille des dirigeants.", text(gallery, R.id.gallery_caption));
        assertEquals("AFP", text(gallery, R.id.gallery_credit));

        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        // Moving to the second slide makes counter, caption and credit follow it.
        pager.setCurrentItem(1);
        assertEquals("2/3", text(gallery, R.id.gallery_counter));
        assertEquals("La conférence de presse finale.", text(gallery, R.id.gallery_caption));
        assertEquals("Reuters", text(gallery, R.id.gallery_credit));

        View toolbar = gallery.findViewById(R.id.gallery_toolbar);
        View footer = gallery.findViewById(R.id.gallery_footer);
        View slide = pager.getChildAt(0);
        // A tap on a slide hides the toolbar and footer, and a second tap shows them again.
        slide.performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, footer.getVisibility());
        slide.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The share item starts a chooser wrapping a text intent whose text holds diaporama_1004.
        shadowOf(gallery).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("diaporama_1004"));
    }

    @Test
    public void anArticleWithoutSlidesIsRefused() {
        Utils.openLink(host, "diaporama:actualite:1001");
        // Both a dialog and its dialog_msg view must exist before the message is read.
        assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null, 10000));
        assertEquals(host.getString(R.string.article_not_loaded),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        // Nothing was started from the host.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
