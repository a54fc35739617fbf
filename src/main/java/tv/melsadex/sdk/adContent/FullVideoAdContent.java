/*
 * Video ad content that opens links in a Chrome Custom Tab when it can, falling back to
 * BrowserActivity. loadAd creates the ChromeCustomManager unless the configuration disables custom
 * tabs. Host resume and pause bind and unbind it, and release unbinds and drops it. openBrowser
 * uses the tab only while the manager is bound, so between a host pause and the next resume links
 * go to BrowserActivity.
 */
package tv.melsadex.sdk.adContent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContent.video.VideoAdContent;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.util.CompatibilityUtils;
import tv.melsadex.sdk.util.chromeTabs.ChromeCustomManager;

public class FullVideoAdContent extends VideoAdContent {

    @Nullable
    protected ChromeCustomManager chromeTabManager;

    public FullVideoAdContent(Activity activity, @NonNull MelsadexConfiguration configuration) {
        super(activity, configuration);
    }

    @Override
    public void loadAd(AdContentData adContentData, boolean isPrerendering) {
        super.loadAd(adContentData, isPrerendering);

        // The flag is checked once per load; enabling custom tabs in the configuration later
        // creates no manager until the next load.
        if (!getConfiguration().disableChromeCustomTab) {
            chromeTabManager = new ChromeCustomManager(activity, getConfiguration().activityTransition, getConfiguration().actionBarBackgroundColor);
        }
    }

    @Override
    public void onHostResumed() {
        if (chromeTabManager != null) {
            chromeTabManager.bind();
        }
    }

    @Override
    public void onHostPaused() {
        if (chromeTabManager != null) {
            chromeTabManager.unbind();
        }
    }

    @Override
    public void release() {
        // Parent release runs first; then the tab service is unbound and the manager dropped, so
        // later openBrowser calls fall back to BrowserActivity.
        super.release();
        if (chromeTabManager != null) {
            chromeTabManager.unbind();
            chromeTabManager = null;
        }
    }

    @Override
    protected void openBrowser(Context context, @NonNull String url) {
        boolean openBrowser = true;
        if (context != null) {
            // Support is checked with the stored application context, while the null check applies
            // to the argument.
            if (CompatibilityUtils.isChromeCustomTabSupported(this.context)) {
                if (chromeTabManager != null && chromeTabManager.isBound() && !getConfiguration().disableChromeCustomTab) {
                    // openChrome returning true means the tab opened and the fallback is skipped;
                    // false, or any failed condition above, keeps openBrowser true. For example, a
                    // bound manager whose openChrome returns false still leads to BrowserActivity.
                    openBrowser = !chromeTabManager.openChrome(url);
                }
            }
            if (openBrowser) {
                Intent launchBrowser = new Intent(context, BrowserActivity.class);
                launchBrowser.putExtra("extra_url", url);
                launchBrowser.putExtra("open_show_back", true);
                launchBrowser.putExtra("open_show_forward", true);
                launchBrowser.putExtra("open_show_refresh", true);
                launchBrowser.putExtra("adcontent_id", contentId);
                // The activity is started from the stored application context, which needs a new
                // task.
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(launchBrowser);
            }
        }
    }

}
