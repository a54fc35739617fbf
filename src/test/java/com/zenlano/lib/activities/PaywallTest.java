/*
 * Robolectric tests of the paywall on one premium article link, opened through ArticleRun with the
 * server from Backends.start. The article body is read from the HTML last loaded into the article
 * WebView. A reader who is not premium gets the text cut before its last paragraph, with the
 * paywall shown. A reader whose purchase was recorded through Utils.addPurchases gets the whole
 * text and no paywall. Besides stopping the server, the teardown resets ArticleRun.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.PaidStore;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backends;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private static final String PREMIUM_LINK = "gament://goto:content:economie:2001";
    /**
     * A sentence from the article's last paragraph, so it is present only in the uncut text.
     */
    private static final String LAST_PARAGRAPH = "Les emprunteurs devraient en profiter";
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = Backends.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
        ArticleRun.reset();
    }

    private static String html(OneArticleActivity activity) {
        // The article HTML reaches the WebView through loadDataWithBaseURL, so the data of the
        // last such call is the rendered body.
        return shadowOf((WebView) activity.findViewById(R.id.article_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void premiumArticleIsCutWithSubscribeAndLoginForAReaderWhoIsNotPremium() {
        OneArticleActivity activity = ArticleRun.openLink(PREMIUM_LINK, OneArticleActivity.class);
        assertTrue(html(activity).contains("Les grandes banques ont revu"));
        assertFalse(html(activity).contains(LAST_PARAGRAPH));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paywall).getVisibility());
        // isShown also requires every ancestor to be visible, which is a stronger check than the
        // button's own visibility.
        assertTrue(activity.findViewById(R.id.paywall_button_f).isShown());
        activity.findViewById(R.id.paywall_button_abo).performClick();
        // The subscribe button must lead to the offers screen.
        assertEquals(LandingPagerOffers.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumArticleIsWholeOnceTheSubscriptionIsBought() {
        // what the offers screen does when the store answers bought (the store stand-in is paid only here)
        Utils.addPurchases(ArticleRun.launch(), Collections.singletonList(PaidStore.own("zenlano_numerique_1")));
        // The recorded purchase must make the reader premium before the article is opened.
        assertTrue(Utils.isPremium(RuntimeEnvironment.getApplication()));
        OneArticleActivity activity = ArticleRun.openLink(PREMIUM_LINK, OneArticleActivity.class);
        assertTrue(html(activity).contains(LAST_PARAGRAPH));
        assertEquals(View.GONE, activity.findViewById(R.id.paywall).getVisibility());
    }
}
