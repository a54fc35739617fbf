/*
 * WebView subclass with no behaviour of its own: its constructors only pass through, and the type
 * is what the fullscreen-video chrome client takes as its webview.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose HTML5 videos can go fullscreen, through a {@link VideoEnabledWebChromeClient}
 */
public class VideoEnabledWebView extends WebView {
    public static final String TAG = VideoEnabledWebView.class.getSimpleName();

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
