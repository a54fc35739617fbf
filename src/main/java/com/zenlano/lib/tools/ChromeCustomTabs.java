package com.zenlano.lib.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenlano.lib.R;

/**
 * Ouverture des liens web dans un Chrome Custom Tab
 */
public class ChromeCustomTabs {

    public static final String TAG = ChromeCustomTabs.class.getSimpleName();

    /**
     * Ouvre l'url dans un onglet aux couleurs de l'application
     * @param activity activité appelante
     * @param url url à ouvrir
     */
    public static void launchStandardTab(Activity activity, String url) {
        if (activity == null || url == null) {
            Log.w(TAG, "launchStandardTab: nothing to open");
            return;
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, R.color.colorApp))
                .setShowTitle(true)
                .build();
        try {
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "launchStandardTab: no browser for " + url, e);
        }
    }
}
