package com.zenlano.lib.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Used instead of a regular {@link URLSpan} in order to handle {@code onClick()} events with the
 * Custom Tabs provider
 */

@SuppressLint("ParcelCreator")
public class CustomTabsUrlSpan extends URLSpan {

    private Activity mContext;

    public CustomTabsUrlSpan(String url, Activity context) {
        super(url);
        mContext = context;
    }

    public CustomTabsUrlSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        ChromeCustomTabs.launchStandardTab(mContext, getURL());
    }
}
