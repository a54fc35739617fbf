/*
 * A Robolectric test of the settings screen reached through the app-settings scheme link. Clicking
 * a font-size button must activate that button alone, reload the preview WebView with the matching
 * CSS class, and store the size's index under fontsize in app_prefs. Turning the notifications
 * switch off and then on must set the Batch push types and the notifications pref each time.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** `goto:app-settings` opens the settings screen (Kotlin), which stores the font size and the push types it is switched to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityKotlinTest {

    @Test
    public void fontSizeChangesThePreviewAndThePrefAndTheSwitchThePushTypes() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.manageUrlScheme(from, "gament://goto:app-settings", null, false);
        SettingsActivityKotlin activity = Robolectric.buildActivity(SettingsActivityKotlin.class, shadowOf(from).getNextStartedActivity()).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        WebView preview = activity.findViewById(R.id.settings_webview);
        // The preview starts with the medium class.
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("class='font-medium no-live'"));
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.settings_version)).getText().toString());

        TextView large = activity.findViewById(R.id.settings_font_size_large2);
        large.performClick();
        // The size buttons act as a group: the clicked one becomes activated and medium, the
        // previous choice, is no longer activated.
        assertTrue(large.isActivated());
        assertFalse(activity.findViewById(R.id.settings_font_size_medium2).isActivated());
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("class='font-large no-live'"));
        // Choosing large2 stores 2, so the pref holds an index rather than a label.
        assertEquals(2, prefs.getInt("fontsize", -1));

        SwitchCompat notifications = activity.findViewById(R.id.settings_notifications);
        // The switch starts on.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        // Off leaves NONE as the only Batch push type.
        assertEquals(EnumSet.of(PushNotificationType.NONE), Batch.Push.getNotificationsType(activity));
        assertFalse(prefs.getBoolean("notifications", true));
        notifications.performClick();
        // Turning the switch back on restores alert, lights, sound and vibrate together.
        assertEquals(EnumSet.of(PushNotificationType.ALERT, PushNotificationType.LIGHTS, PushNotificationType.SOUND,
                PushNotificationType.VIBRATE), Batch.Push.getNotificationsType(activity));
        assertTrue(prefs.getBoolean("notifications", false));
    }
}
