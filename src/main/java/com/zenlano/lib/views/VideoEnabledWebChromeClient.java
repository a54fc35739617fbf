package com.zenlano.lib.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client showing the HTML5 video of a {@link VideoEnabledWebView} fullscreen:
 * the video view goes into the activity video layout while the non video layout is hidden
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
    public static final String TAG = VideoEnabledWebChromeClient.class.getSimpleName();

    /**
     * Callback told when the video enters or leaves fullscreen
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    protected View mActivityNonVideoView;
    protected ViewGroup mActivityVideoView;
    protected View mLoadingView;
    protected VideoEnabledWebView mWebView;

    private boolean mIsVideoFullscreen = false;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    /**
     * @param activityNonVideoView view hidden while the video is fullscreen
     * @param activityVideoView    layout receiving the fullscreen video
     * @param loadingView          view shown while the video loads
     * @param webView              the webview playing the video
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        mActivityNonVideoView = activityNonVideoView;
        mActivityVideoView = activityVideoView;
        mLoadingView = loadingView;
        mWebView = webView;
    }

    public boolean isVideoFullscreen() {
        return mIsVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    /**
     * Layout receiving the fullscreen video
     */
    protected ViewGroup getVideoLayout() {
        return mActivityVideoView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ViewGroup videoLayout = getVideoLayout();
        if (videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        mVideoView = view;
        mVideoViewCallback = callback;
        mIsVideoFullscreen = true;
        if (mActivityNonVideoView != null) {
            mActivityNonVideoView.setVisibility(View.INVISIBLE);
        }
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (!mIsVideoFullscreen) {
            return;
        }
        mIsVideoFullscreen = false;
        ViewGroup videoLayout = getVideoLayout();
        if (videoLayout != null) {
            videoLayout.removeView(mVideoView);
            if (videoLayout == mActivityVideoView) {
                videoLayout.setVisibility(View.GONE);
            }
        }
        if (mActivityNonVideoView != null) {
            mActivityNonVideoView.setVisibility(View.VISIBLE);
        }
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onCustomViewHidden();
        }
        mVideoView = null;
        mVideoViewCallback = null;
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves fullscreen if the video is fullscreen
     *
     * @return true when the back press was used to leave fullscreen
     */
    public boolean onBackPressed() {
        if (mIsVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
