package com.zenlano.lib.views;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;

import com.zenlano.lib.App;
import com.zenlano.lib.fragments.BaseArticleFragment;

import tv.melsadex.sdk.publisher.MelsadexAd;
import tv.melsadex.sdk.publisher.MelsadexAdListener;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexContainerType;
import tv.melsadex.sdk.publisher.MelsadexWebViewClientListener;
import tv.melsadex.utils.MelsadexError;

/**
 * In-read video ad of an article: a Melsadex inRead ad in the article webview,
 * inserted at the paragraph tagged "tead" by {@link com.zenlano.lib.objects.Article}
 */
public class MelsadexInReadWebview implements BaseArticleFragment.WebviewClient.MelsadexWebviewClientListener, MelsadexAdListener {
    public static final String TAG = MelsadexInReadWebview.class.getSimpleName();

    /**
     * Selector of the paragraph receiving the ad
     */
    public static final String SELECTOR = "p.tead";

    /**
     * True while the ad video is fullscreen
     */
    public boolean mFullscreenShown = false;

    private AppCompatActivity mActivity;
    private VideoEnabledWebView mWebView;
    private BaseArticleFragment.WebviewClient mWebviewClient;
    private MelsadexAd mMelsadexAd;
    /**
     * Url of the article page once loaded
     */
    private String mLoadedUrl;

    public MelsadexInReadWebview(AppCompatActivity activity, VideoEnabledWebView webView, BaseArticleFragment.WebviewClient webviewClient) {
        mActivity = activity;
        mWebView = webView;
        mWebviewClient = webviewClient;
        mWebviewClient.setMelsadexListener(this);
    }

    /**
     * Builds the ad on the webview and loads it (once the article is on screen)
     */
    public void loadInRead() {
        if (mMelsadexAd == null) {
            MelsadexConfiguration configuration = new MelsadexConfiguration();
            configuration.webViewSelector = SELECTOR;
            mMelsadexAd = new MelsadexAd.MelsadexAdBuilder(mActivity, App.getInstance().getValue("melsadex_pid"))
                    .viewGroup(mWebView)
                    .containerType(MelsadexContainerType.inRead)
                    .configuration(configuration)
                    .webViewClient(mWebviewClient)
                    .eventListener(this)
                    .build();
            // the article page was loaded before the ad watched the webview
            MelsadexWebViewClientListener listener = mMelsadexAd.getWebViewClientListener();
            if (listener != null && mLoadedUrl != null) {
                listener.onPageFinished(mWebView, mLoadedUrl);
            }
        }
        mMelsadexAd.load();
    }

    public void play() {
        if (mMelsadexAd != null) {
            mMelsadexAd.requestResume();
        }
    }

    public void pause() {
        if (mMelsadexAd != null) {
            mMelsadexAd.requestPause();
        }
    }

    /**
     * Cancels the ad request and drops the ad shown (the page is laid out again)
     */
    public void cancelLoad() {
        if (mMelsadexAd != null) {
            mMelsadexAd.reset();
        }
    }

    // Article webview events (once built, the ad's own webview client hears them too)

    @Override
    public void onPageFinished(WebView webView, String url) {
        mLoadedUrl = url == null ? "" : url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    // Ad events

    @Override
    public void melsadexAdDidTakeOverFullScreen() {
        mFullscreenShown = true;
    }

    @Override
    public void melsadexAdDidDismissFullscreen() {
        mFullscreenShown = false;
    }

    @Override
    public void melsadexAdDidFailLoading(MelsadexError error) {
        Log.i(TAG, "melsadexAdDidFailLoading: " + error);
    }

    @Override
    public void melsadexAdDidLoad() {
    }

    @Override
    public void melsadexAdWillLoad() {
    }

    @Override
    public void melsadexAdDidStart() {
    }

    @Override
    public void melsadexAdDidMute() {
    }

    @Override
    public void melsadexAdDidUnmute() {
    }

    @Override
    public void melsadexAdWillStart() {
    }

    @Override
    public void melsadexAdDidStop() {
    }

    @Override
    public void melsadexAdWillStop() {
    }

    @Override
    public void melsadexAdDidClickBrowserClose() {
    }

    @Override
    public void melsadexAdWillTakerOverFullScreen() {
    }

    @Override
    public void melsadexAdWillDismissFullscreen() {
    }

    @Override
    public void melsadexAdWillCollapse() {
    }

    @Override
    public void melsadexAdDidCollapse() {
    }

    @Override
    public void melsadexAdWillExpand() {
    }

    @Override
    public void melsadexAdDidExpand() {
    }

    @Override
    public void melsadexAdDidPause() {
    }

    @Override
    public void melsadexAdDidResume() {
    }

    @Override
    public void melsadexAdSkipButtonTapped() {
    }

    @Override
    public void melsadexAdSkipButtonDidShow() {
    }

    @Override
    public void melsadexAdDidClean() {
    }

    @Override
    public void melsadexAdDidOpenInternalBrowser() {
    }

    @Override
    public void melsadexAdNoSlotAvailable() {
    }
}
