/*
 * Exercises the home-screen widget through Robolectric's AppWidgetManager shadow. A widget is
 * created, the work it queued is run by runQueuedWork, and the rendered views are checked: the
 * first article's title and image with the left arrow hidden, the next article after a right tap
 * with the left arrow shown, the deep link extra after a text tap, and the last article when a
 * saved position lies past the end of the list. Each arrow tap is followed by a short run and
 * runQueuedWork, because the widget only queues the update as a job.
 */
package com.zenlano.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.Backends;
import standin.StandInServer;

/** The home-screen widget shows the first section's latest article; its arrows move through the list. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the work the widget queued, as the job scheduler would. */
    private void runQueuedWork(String action) {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Fails if the action did not queue a job with this id; cancelAll then clears it so the
        // next check only sees newly queued work.
        assertNotNull(jobs.getPendingJob(AppWidget.UpdateService.JOB_ID));
        jobs.cancelAll();
        // onHandleWork is called directly with the given action; arrow taps pass null.
        Robolectric.setupService(AppWidget.UpdateService.class).onHandleWork(new Intent(action));
    }

    private static String text(View widget) {
        // Reads the title from the view rendered for the widget.
        return ((TextView) widget.findViewById(R.id.appwidget_text)).getText().toString();
    }

    @Test
    public void anUpdateShowsTheLatestArticleAndTheRightArrowTheNext() throws Exception {
        server = Backends.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the launcher adds the widget: APPWIDGET_UPDATE to the provider
        int id = widgets.createWidget(AppWidget.class, R.layout.appwidget);
        // The first update is run with ACTION_DO_UPDATE, and the article text must appear within
        // 15000 ms.
        runQueuedWork(AppWidget.ACTION_DO_UPDATE);
        assertTrue(AppDriver.runUntil(() -> text(widgets.getViewFor(id)).startsWith("Sommet européen"), 15000));
        // the lead image, through Glide's widget target
        assertTrue(AppDriver.runUntil(() -> ((ImageView) widgets.getViewFor(id).findViewById(R.id.appwidget_image)).getDrawable() instanceof BitmapDrawable, 10000));
        // On the first article there is nothing to the left, so the left arrow is hidden.
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.appwidget_left).getVisibility());

        widgets.getViewFor(id).findViewById(R.id.appwidget_right).performClick();
        // Lets the click's intent be handled so the job is queued before runQueuedWork checks for
        // it.
        AppDriver.runUntil(() -> false, 200);
        // Arrow taps are run with a null action.
        runQueuedWork(null);
        assertTrue(AppDriver.runUntil(() -> text(widgets.getViewFor(id)).startsWith("France - Italie"), 10000));
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.appwidget_left).getVisibility());

        // a tap opens the app on that article
        widgets.getViewFor(id).findViewById(R.id.appwidget_text).performClick();
        // The scheme extra is "appwidget_" followed by the shown article's deep link.
        assertEquals("appwidget_gament://goto:content:id:1002", AppDriver.nextStarted(5000).getStringExtra("scheme"));

        // a position saved while the list was longer: a tap back shows the last article
        AppWidgetPrefs.savePosition(app, id, 99);
        // From position 99 a left tap must land on the last article, shown by the right arrow
        // being hidden.
        widgets.getViewFor(id).findViewById(R.id.appwidget_left).performClick();
        AppDriver.runUntil(() -> false, 200);
        runQueuedWork(null);
        assertTrue(AppDriver.runUntil(() -> widgets.getViewFor(id).findViewById(R.id.appwidget_right).getVisibility() == View.INVISIBLE, 10000));
    }}
