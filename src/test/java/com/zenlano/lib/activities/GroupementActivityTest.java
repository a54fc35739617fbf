/*
 * Robolectric tests of the groupement screen, run against a server that Backends.start brings up
 * before each test and that is stopped after it. Each test opens the same link through
 * Utils.openLink, checks that the started intent targets GroupementActivity, and then drives the
 * screen through AppDriver. The static ArticleActivity.mList is shared between the app and the
 * test: the helper seeds it before opening, and the teardown empties it so no test sees another
 * test's list.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Backends;
import standin.StandInServer;

/** A groupement link opens GroupementActivity, which lists the groupement's articles; back restores the list the reader came from. */
@RunWith(RobolectricTestRunner.class)
public class GroupementActivityTest {

    /**
     * Set before each test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = Backends.start();
    }

    @After
    public void stop() {
        server.stop();
        // Clears the property that the cache test sets on StandInServer.SETTING, so it cannot
        // carry into later tests in the same JVM.
        System.clearProperty(StandInServer.SETTING);
        // mList is static, so it outlives any activity; it is emptied here so the next test starts
        // with no list.
        ArticleActivity.mList.clear();
    }

    /** Opens the groupement 1005 the way an article's link does, the reader coming from a list of one article. */
    private static Activity openGroupement(List<Article> previous) {
        // Clearing and then calling addAll replaces the contents rather than the list object, so
        // the same mList that the app reads holds the seeded articles.
        ArticleActivity.mList.clear();
        ArticleActivity.mList.addAll(previous);
        // A bare host activity is enough for openLink to start the next screen from.
        Utils.openLink(Robolectric.buildActivity(Activity.class).setup().get(), "article:actualite:1005");
        Intent intent = AppDriver.nextStarted(10000);
        assertEquals(GroupementActivity.class.getName(), intent.getComponent().getClassName());
        Activity groupement = AppDriver.start(intent);
        // The groupement's articles arrive asynchronously, so the helper polls for one known title
        // before returning the activity.
        assertTrue(AppDriver.runUntil(() -> AppDriver.visibleTexts(groupement.getWindow().getDecorView())
                .contains("Électricité : la production éolienne progresse"), 10000));
        return groupement;
    }

    @Test
    public void listsTheGroupementArticlesAndBackRestoresThePreviousList() {
        // Gson builds an Article with only its id set; after back is pressed, mList is compared
        // with this same list object.
        List<Article> previous = Collections.singletonList(new Gson().fromJson("{\"id\":\"1001\"}", Article.class));
        Activity groupement = openGroupement(previous);
        RecyclerView list = groupement.findViewById(R.id.items_list);
        // Measuring and laying out by hand, at 480 by 4000, makes the RecyclerView create its
        // child views; without this, getChildAt would find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Clicks the touch area of the second laid-out row.
        list.getChildAt(1).findViewById(R.id.item_touch).performClick();
        Intent article = AppDriver.nextStarted(3000);
        assertTrue(article.getBooleanExtra("article_from_groupement", false));
        // Opening an article from the groupement replaced the shared list with 2 entries, which
        // are no longer the single previous article.
        assertEquals(2, ArticleActivity.mList.size());
        groupement.onBackPressed();
        // Back must put the caller's list back into mList and then finish the screen.
        assertEquals(previous, ArticleActivity.mList);
        assertTrue(groupement.isFinishing());
    }

    @Test
    public void aGroupementOpensFromTheCacheWhenTheServerIsDown() {
        // The first open, while the server is up, lets the app store groupement 1005 in its cache.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openLink(host, "article:actualite:1005");
        AppDriver.nextStarted(10000);
        // The URL is captured before the server stops and then set as the property, so requests go
        // to an address that nothing answers.
        String url = server.url();
        server.stop();
        System.setProperty(StandInServer.SETTING, url);
        Utils.openLink(host, "article:actualite:1005");
        // With nothing answering, the second open can only succeed from the cache.
        assertEquals(GroupementActivity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsTheLeadAndSurvivesARotation() {
        // An empty previous list, because this test checks only the tablet layout.
        Activity groupement = openGroupement(new ArrayList<>());
        // The lead is checked without waiting, because openGroupement has already waited for the
        // content.
        assertTrue(AppDriver.visibleTexts(groupement.getWindow().getDecorView()).contains("Nos articles sur la crise de l'énergie."));
        // Calls onConfigurationChanged with the current configuration in place of a real rotation,
        // so the activity is kept and its list must show the articles again afterwards.
        groupement.onConfigurationChanged(groupement.getResources().getConfiguration());
        assertTrue(AppDriver.runUntil(() -> AppDriver.visibleTexts(groupement.getWindow().getDecorView())
                .contains("Gaz : les stocks européens au plus haut"), 5000));
    }
}
