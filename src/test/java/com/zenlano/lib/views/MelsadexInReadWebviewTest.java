/*
 * Opens an article by deep link through ArticleRun and drives the in-read ad in its WebView by
 * hand, because Robolectric neither lays out pages nor runs scripts. It fires onPageFinished,
 * gives the body a visible rect and scrolls, then calls the SDK's JavaScript interface methods the
 * page script would call. The ad request reaching the server for placement article-inread shows
 * the whole chain ran. setUp provides an active Wi-Fi network and turns the ad on in remote
 * config; tearDown stops the server and resets ArticleRun.
 */
package com.zenlano.lib.views;

import static com.zenlano.lib.activities.ArticleRun.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.webkit.WebView;

import com.zenlano.lib.R;
import com.zenlano.lib.activities.ArticleRun;
import com.zenlano.lib.activities.OneArticleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.Backends;
import standin.RemoteConfigRoute;
import standin.StandInServer;
import tv.melsadex.adserver.playservices.ShadowAdvertisingIdClient;
import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class MelsadexInReadWebviewTest {
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = Backends.start();
        // the device's network, as a phone names it
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow leaves the type name unset, so it is written by reflection into the field
        // getTypeName reads.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // the remote config allows the in-read ad on phones
        mServer.route(RemoteConfigRoute.class).set("and_mob_display_melsadex", "true");
    }

    @After
    public void tearDown() {
        mServer.stop();
        ArticleRun.reset();
    }

    @Test
    public void articleWithATeadParagraphRequestsTheInReadAdOnceOnScreen() {
        OneArticleActivity activity = ArticleRun.openLink("gament://goto:content:une:1001", OneArticleActivity.class);
        WebView body = activity.findViewById(R.id.article_webview);
        // the browser has laid the body out (Robolectric loads nothing): page finished, body on screen
        shadowOf(body).getWebViewClient().onPageFinished(body, "https://www.news.example/");
        // The body must report a non-empty visible area to count as on screen.
        shadowOf((View) body).setGlobalVisibleRect(new Rect(0, 0, 320, 400));
        ((NestedScrollView) activity.findViewById(R.id.article_scroll)).scrollTo(0, 50);
        // the SDK's script is put in the page already loaded; it tells (Robolectric runs no script) it is ready,
        // then places the placeholder at the tead paragraph
        assertTrue(shadowOf(body).getLastLoadedUrl().contains("bootstrap.min.js"));
        // The interface object the SDK registered under its tag is fetched so its callbacks can be
        // invoked directly.
        NativeWebViewProxy page = (NativeWebViewProxy) shadowOf(body).getJavascriptInterface(NativeWebViewProxy.JAVASCRIPT_INTERFACE_TAG);
        page.onMelsadexJsLibReady();
        // String.valueOf keeps the check from throwing while no URL has been loaded yet.
        await(() -> String.valueOf(shadowOf(body).getLastLoadedUrl()).contains("insertPlaceholder('p.tead')"));
        // Reports a placeholder position as the page script would, which is the last step before
        // the ad request.
        page.updatePlaceholderPosition(300, 0, 480, 320, 1f);
        // The expected request is the POST to the ad server for placement article-inread.
        await(() -> mServer.requests().contains("POST /r.adserver.example/rich/article-inread?responseSerialization=v2"));
    }
}
