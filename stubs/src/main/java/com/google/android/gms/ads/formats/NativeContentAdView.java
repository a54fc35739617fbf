package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for play-services-ads' {@code NativeContentAdView} (see {@code AdLoader}: the served one
 * cannot be built here): keeps which of its views shows which part of the ad.
 */
public final class NativeContentAdView extends NativeAdView {

    private View headlineView, bodyView, imageView, advertiserView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeContentAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }
}
