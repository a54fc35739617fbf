/*
 * A Robolectric test that the legal-notices screen, started through
 * MentionActivity.displayMentionActivity from a bare activity, builds from that intent and shows
 * its title in the action bar.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legal notices open from a screen and show under their title. */
@RunWith(RobolectricTestRunner.class)
public class MentionActivityTest {

    @Test
    public void legalNoticesOpen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MentionActivity.displayMentionActivity(from);
        // The started intent is taken from the launching activity's shadow and is then used to
        // build the screen.
        Intent started = shadowOf(from).getNextStartedActivity();
        MentionActivity activity = Robolectric.buildActivity(MentionActivity.class, started).setup().get();
        assertEquals("Mentions légales", activity.getSupportActionBar().getTitle());
    }
}
