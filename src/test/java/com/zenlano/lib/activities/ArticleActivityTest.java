/*
 * Drives the article screens through Robolectric against the server that Backends.start brings up.
 * The home list is launched and its first article tapped, and deep links open single articles;
 * then each page's title, rubric, WebView HTML and recommendations widget are inspected. Read
 * marks are dropped before each test. After each test the server is stopped and ArticleRun.reset
 * clears the static home state, so one test's launch does not leak into the next. Pages are found
 * in the pager by their exact title text, and HTML is read back from the WebView's Robolectric
 * shadow.
 */
package com.zenlano.lib.activities;

import static com.zenlano.lib.activities.ArticleRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyratra.android.TaboolaWidget;
import com.zenlano.lib.R;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.objects.Article;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Backends;
import standin.RemoteConfigRoute;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        ReadManager.getInstance().onDestroy(); // read marks of an earlier test
        // A new server per test; mServer.route changes only this instance's routes, and the next
        // launch reads from them.
        mServer = Backends.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Runs after the server stops and nulls the menu index, insertion and magazine statics of
        // BaseHomeActivity, so none of them carry into the next test.
        ArticleRun.reset();
    }

    /** Taps the first article of the home section list. */
    static ArticleActivity openFirstArticle() {
        // launch() starts LauncherActivity and follows the started intents until HomeActivity is
        // on screen; the list is filled only once the home feed arrives, hence the wait below.
        RecyclerView list = ArticleRun.launch().findViewById(R.id.items_list);
        // Waits until an adapter is set and holds at least one row; ArticleRun.await fails the
        // test after 15 s.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // RecyclerView creates child views only during layout, so measuring it and laying it out
        // at 480 by 2000 pixels is what makes getChildAt return rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The scan assumes a tappable row lies within the laid-out height.
        int row = 0;
        while (list.getChildAt(row).findViewById(R.id.item_touch) == null) row++; // past the banner and section title
        // The click makes the app start ArticleActivity; follow skips intents without a component
        // and returns the first started activity that is an ArticleActivity.
        list.getChildAt(row).findViewById(R.id.item_touch).performClick();
        return ArticleRun.follow(ArticleActivity.class);
    }

    /**
     * Returns the data last passed to loadDataWithBaseURL on the page's article_webview, read
     * through the Robolectric shadow, i.e. the whole HTML given to the page.
     */
    private static String html(View page) {
        return shadowOf((WebView) page.findViewById(R.id.article_webview)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Searches only the pages the pager currently holds as children, matching the title text
     * exactly; no match throws AssertionError naming the title.
     */
    private static View page(ArticleActivity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.article_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.contentEquals(((TextView) page.findViewById(R.id.article_title)).getText())) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    /**
     * The widget is the first child of the container view; it is measured at exactly 480 wide with
     * an unspecified height, so its measured height is 0 until it has content to show.
     */
    private static TaboolaWidget recommendations(View page) {
        TaboolaWidget widget = (TaboolaWidget) ((ViewGroup) page.findViewById(R.id.taboola_view)).getChildAt(0);
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        return widget;
    }

    @Test
    public void articleOfTheSectionListShowsItsHeadAndBodyAndSwipingShowsTheNext() {
        ArticleActivity activity = openFirstArticle();
        // mList is the static list the activity pages through: index 0 is the tapped article,
        // index 1 the page a swipe reaches.
        Article first = ArticleActivity.mList.get(0), second = ArticleActivity.mList.get(1);
        View page = page(activity, first.mTitle);
        assertEquals("Union européenne", ((TextView) page.findViewById(R.id.article_rubric)).getText().toString());
        assertTrue(html(page).contains("Après douze heures de discussions"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.article_relativelinks).getVisibility());
        // the remote config does not allow the recommendations by default: added, not fetched
        assertEquals(0, recommendations(page).getMeasuredHeight());
        // The second article is not yet read here; moving the pager to item 1 is what marks it,
        // and the await below waits for that.
        assertFalse(ReadManager.getInstance().isRead(second.mId));

        ((ViewPager) activity.findViewById(R.id.article_pager)).setCurrentItem(1);
        await(() -> ReadManager.getInstance().isRead(second.mId));
        // Only checks that some HTML reached the second page's WebView.
        assertTrue(html(page(activity, second.mTitle)).length() > 0);
    }

    @Test
    public void recommendationsAreFetchedWhenTheRemoteConfigAllowsThem() {
        // Set on the server before the app starts, so the remote config the launch fetches allows
        // recommendations.
        mServer.route(RemoteConfigRoute.class).set("and_mob_display_taboola", "true");
        ArticleActivity activity = openFirstArticle();
        TaboolaWidget widget = recommendations(page(activity, ArticleActivity.mList.get(0).mTitle));
        // The placement is checked at once, while the height needs the wait below, since it grows
        // only after content has been fetched.
        assertEquals("Android Below Article Thumbnails", widget.getPlacement());
        await(() -> recommendations(page(activity, ArticleActivity.mList.get(0).mTitle)).getMeasuredHeight() > 0);
    }

    @Test
    public void theDateLineShowsTheHourAfterMidnightAsZeroAndTellsAnUpdateInAnotherMonth() {
        // The two timestamps share the day of the month but not the month, so
        // isPublishedDayEqualToUpdateDay must be false; hour 00 must print as 00.
        Article article = new Article();
        article.mPublishedAt = "2024-02-12 00:30:00";
        article.mEditedAt = "2024-03-12 00:45:00";
        assertEquals("12/02/2024 \u00e0 00:30", article.getPublishedDate());
        assertEquals("00:45", article.getUpdateTime());
        assertFalse(article.isPublishedDayEqualToUpdateDay());
    }

    @Test
    public void contentLinkLoadsOneArticleFromTheServer() {
        // openLink starts SchemeActivity with an ACTION_VIEW intent for the link and follows the
        // started activities until OneArticleActivity is on screen.
        OneArticleActivity activity = ArticleRun.openLink("gament://goto:content:une:1101", OneArticleActivity.class);
        // The request log is the failure message, so a failed check shows every request the server
        // saw.
        assertTrue(mServer.requests().toString(), mServer.requests().toString().contains("/api/contents/une/1101"));
        assertEquals("Gaz : les stocks européens au plus haut", ((TextView) activity.findViewById(R.id.article_title)).getText().toString());
        // For a single article the HTML is in the WebView inside article_frame, not in a pager
        // page.
        assertTrue(html(activity.findViewById(R.id.article_frame)).contains("Les opérateurs restent prudents."));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletPageShowsTheArticleInItsCard() {
        OneArticleActivity activity = ArticleRun.openLink("gament://goto:content:une:1101", OneArticleActivity.class);
        View card = activity.findViewById(R.id.item_card_info);
        assertEquals("Gaz : les stocks européens au plus haut", ((TextView) card.findViewById(R.id.item_title)).getText().toString());
        assertTrue(html(activity.findViewById(R.id.article_frame)).contains("Les opérateurs restent prudents."));
    }
}
