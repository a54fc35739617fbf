package com.zenlano.lib.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Chrome client of the header video player: without a video layout of its own,
 * the fullscreen video goes over the whole window of the webview
 */
public class EnteteVideoEnabledWebChromeClient extends VideoEnabledWebChromeClient {
    public static final String TAG = EnteteVideoEnabledWebChromeClient.class.getSimpleName();

    public EnteteVideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        super(activityNonVideoView, activityVideoView, loadingView, webView);
    }

    @Override
    protected ViewGroup getVideoLayout() {
        if (mActivityVideoView == null && mWebView != null && mWebView.getRootView() instanceof ViewGroup) {
            return (ViewGroup) mWebView.getRootView();
        }
        return super.getVideoLayout();
    }
}
