/*
 * Robolectric tests of the home screen. Each test reaches home through LauncherActivity or a
 * scheme link, waits for the section lists to fill from the server that Backends.start brings up,
 * and compares what is shown with the JSON files that server serves. Expected titles come from
 * content/sections.json, which maps a section name to an ordered array of article ids, and from
 * content/articles.json, which gives each id its title. The launch fills the BaseHomeActivity
 * statics mMenuIndex, mInsertion and mMag, which outlive a test, so the teardown nulls them.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.adapters.MenuAdapter;
import com.zenlano.lib.adapters.SmartphoneListAdapter;
import com.zenlano.lib.adapters.TabletListAdapter;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Backends;
import standin.StandInServer;

/** Section pages of the home screen, filled from the content server, and the base of the link routing. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = Backends.start();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(StandInServer.SETTING);
        BaseHomeActivity.mMenuIndex = null;
        BaseHomeActivity.mInsertion = null;
        BaseHomeActivity.mMag = null;
    }

    /** The title of the first article the server lists for the section. */
    private static String firstTitle(String section) throws Exception {
        return title(section, 0);
    }

    private static String title(String section, int index) throws Exception {
        // Takes the index-th id of the section's array, so index 1 of "sport" gives its second
        // article id; a missing section or an index past the end throws here.
        String id = json("content/sections.json").getAsJsonObject().getAsJsonArray(section).get(index).getAsString();
        // Scans the articles array in order and returns the title of the first entry whose id
        // matches.
        for (JsonElement article : json("content/articles.json").getAsJsonArray()) {
            if (article.getAsJsonObject().get("id").getAsString().equals(id)) return article.getAsJsonObject().get("title").getAsString();
        }
        // An id that a section lists but articles.json lacks fails the test here.
        throw new AssertionError("no article " + id);
    }

    private static JsonElement json(String data) throws Exception {
        // The served bytes are decoded as UTF-8, so accented titles compare equal to the text the
        // app shows.
        return new JsonParser().parse(new String(StandInServer.data(data), StandardCharsets.UTF_8));
    }

    private static Activity home(Intent intent) {
        // Whatever activity follow ends on must be HomeActivity; the check catches a launch that
        // stopped on another screen.
        Activity home = AppDriver.follow(intent, 3000);
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    private static Activity launch() {
        return home(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class));
    }

    private static boolean shows(Activity activity, String text) {
        // Polls the visible texts of the whole window, because the lists fill after the network
        // reply.
        return AppDriver.runUntil(() -> AppDriver.visibleTexts(activity.getWindow().getDecorView()).contains(text), 10000);
    }

    private static RecyclerView.Adapter currentList(Activity home) {
        ViewPager pager = home.findViewById(R.id.home_pager);
        // findViewById on the root view returns the first items_list in the hierarchy; the tests
        // read only that list's adapter class.
        return ((RecyclerView) pager.getChildAt(0).getRootView().findViewById(R.id.items_list)).getAdapter();
    }

    @Test
    public void sectionPagesListTheServerTitles() throws Exception {
        Activity home = launch();
        assertTrue(shows(home, firstTitle("une")));
        assertTrue(currentList(home) instanceof SmartphoneListAdapter);
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        // Page 1 is the economie section; its first title appears once that page has loaded.
        assertTrue(shows(home, firstTitle("economie")));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPagesUseTheTabletAdapter() throws Exception {
        Activity home = launch();
        assertTrue(shows(home, firstTitle("une")));
        // The xlarge-land qualifier makes the same list use TabletListAdapter.
        assertTrue(currentList(home) instanceof TabletListAdapter);
    }

    @Test
    public void theCachedFeedIsShownWhenTheServerIsDown() throws Exception {
        Activity home = launch();
        assertTrue(shows(home, firstTitle("une")));
        // A copy of the intent that started home, used to start a second home once the server is
        // gone.
        Intent again = new Intent(home.getIntent());
        server.stop();
        // The property points at the stopped server's address, so nothing answers and the second
        // home must show the feed cached by the first launch.
        System.setProperty(StandInServer.SETTING, server.url());
        Activity offline = AppDriver.start(again);
        assertTrue(shows(offline, firstTitle("une")));
    }

    @Test
    public void aRubricLinkOpensItsSection() throws Exception {
        // A sport rubric link sent through SchemeActivity must land on home with both the pager
        // and the menu on sport.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gament://goto:rubric:section:sport"))
                .setClass(RuntimeEnvironment.getApplication(), SchemeActivity.class);
        Activity home = home(link);
        ViewPager pager = home.findViewById(R.id.home_pager);
        // 2 is sport's position both in the pager and in the menu list.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, ((MenuAdapter) ((ListView) home.findViewById(R.id.menu_list)).getAdapter()).mSelectedPosition);
        assertTrue(shows(home, firstTitle("sport")));
        // its last article, alone on the two-article line, is listed too
        assertTrue(shows(home, title("sport", 1)));
    }
}
