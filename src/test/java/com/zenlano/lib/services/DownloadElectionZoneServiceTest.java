/*
 * Runs DownloadElectionZoneService with its inputs seeded in prefs: the zones URL, the file name,
 * and a pending version of 2. The service is started and polled until it stops itself, then the
 * file saved under the app-name folder of external storage is read back. Success means the saved
 * text has the expected JSON body, version_zones holds 2, and temp_version_zones is gone.
 */
package com.zenlano.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zenlano.lib.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.Backends;
import standin.StandInServer;

/** The zones file is downloaded (with the app's Api-Key) where ElectionActivity reads it, and its version applied. */
@RunWith(RobolectricTestRunner.class)
public class DownloadElectionZoneServiceTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception { server = Backends.start(); }

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void savesTheZonesFileThenAppliesItsVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the service reads these values when it starts.
        prefs.edit().putString("url_zones", "https://api.news.example/api/elections/zones")
                .putString("name_zones", "zones.json").putInt("temp_version_zones", 2).commit();

        ServiceController<DownloadElectionZoneService> controller =
                Robolectric.buildService(DownloadElectionZoneService.class).create().startCommand(0, 1);
        // Polls up to 100 times 50 ms, 5 seconds in all, ending early once the service has called
        // stopSelf; if it never does, the assertions below still run.
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) Thread.sleep(50);
        // destroy runs the service's onDestroy before the results are checked.
        controller.destroy();

        // The path is external storage plus "/" plus app_name, with the file named by name_zones.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name), "zones.json");
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The saved text is the failure message, so a wrong body shows in the report.
        assertTrue(saved, saved.startsWith("{\"response\":") && saved.contains("\"Saint-Malo\""));
        // The default 1 is returned when the key is missing, so 2 can only come from the service
        // writing it.
        assertEquals(2, prefs.getInt("version_zones", 1));
        assertFalse(prefs.contains("temp_version_zones"));
    }
}
