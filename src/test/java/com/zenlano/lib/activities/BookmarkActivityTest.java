/*
 * Checks bookmarking end to end. The bar button of an article opened by deep link writes the
 * bookmark file in the app's files directory. The bookmarks screen, opened by its own link, lists
 * that entry. A left swipe on its row shows a delete button that empties the list, shows the empty
 * view and rewrites the file. Bookmark state is dropped before each test; the server and the
 * static home state are cleared after.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlano.lib.R;
import com.zenlano.lib.managers.BookmarkManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backends;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        BookmarkManager.getInstance().onDestroy(); // bookmarks of an earlier test
        mServer = Backends.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        ArticleRun.reset();
    }

    /**
     * Reads the whole bookmark file as UTF-8 text; it throws if the file does not exist, so the
     * first call also checks that a save happened.
     */
    private static String savedFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), BookmarkManager.FILE_BOOKMARK);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Sends down, move and up events to the parent list at the row's vertical centre, dragging
     * from x 400 to x 100 (300 pixels to the left) over 100 ms, so the list's touch handling sees
     * a full swipe.
     */
    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        ViewGroup list = (ViewGroup) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void bookmarkFromTheArticleIsListedAndRemovedBySwipe() throws Exception {
        OneArticleActivity article = ArticleRun.openLink("gament://goto:content:une:1101", OneArticleActivity.class);
        article.findViewById(R.id.bar_bookmark).performClick();
        // The saved JSON holds the article id as a quoted string.
        assertTrue(savedFile().contains("\"1101\""));

        BookmarkActivity bookmarks = ArticleRun.openLink("gament://goto:bookmarks", BookmarkActivity.class);
        ListView list = bookmarks.findViewById(R.id.bookmark_list);
        // ListView builds its row views only during layout, so it is measured at exactly 480 by
        // 800 and laid out before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Gaz : les stocks européens au plus haut", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        swipeLeft(row);
        // After the swipe, the first child of the row's second child is the delete action; its
        // container must be visible before the click.
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        delete.performClick();
        // Deleting empties the adapter, shows bookmark_empty and rewrites the file as an empty
        // JSON array.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.bookmark_empty).getVisibility());
        assertEquals("[]", savedFile());
    }
}
