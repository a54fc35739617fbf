/*
 * Base state and behaviour for one ad content: it holds the configuration, the hosting activity,
 * the ad data, listener references and the close-button countdown. A typical flow is loadAd to
 * store the data, setView to attach an AdContentView, then startCountdown to build the
 * CountdownManager that later makes the close button clickable. release drops references.
 * Lifecycle hooks are empty here, and subclasses such as FullVideoAdContent override them; notify
 * methods forward straight to the AdContentListener. Links open a BrowserActivity started from the
 * application context.
 */
package tv.melsadex.sdk.adContent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContent.util.CountdownListener;
import tv.melsadex.sdk.adContent.util.CountdownManager;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

public abstract class AdContent implements AdContentInterface {

    protected MelsadexConfiguration configuration;
    protected AdContentListener adListener;
    @Nullable
    protected ExternalAdContentListener externalListener;
    protected Activity activity;
    /**
     * Application context taken from the activity in the constructor; release clears activity but
     * keeps this, so openUrl still has a context afterwards.
     */
    protected Context context;
    /**
     * Passed to BrowserActivity as adcontent_id; it is 0 until the caller sets it.
     */
    protected int contentId;
    public AdContentData contentData;
    protected CountdownManager countdownManager;
    /**
     * Set by requestSkip and requestClose and cleared by release; stopCountdown clears only
     * skipRequested.
     */
    protected boolean skipRequested = false;
    protected boolean closeRequested = false;
    protected boolean visibleFlag = true;
    @Nullable
    protected AdContentView adContentView;
    /**
     * Shared with every CountdownManager this class builds: when the countdown ends, the close
     * button becomes clickable, provided a view with a close button is attached at that moment.
     */
    protected CountdownListener closeCountdownListener = new CountdownListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void onCountdownFinished() {
            if (adContentView != null && adContentView.getCloseButton() != null) {
                adContentView.getCloseButton().configureClickableButton(true);
            }
        }
    };

    /**
     * activity must be non-null, since its application context is read at once.
     */
    protected AdContent(Activity activity, @NonNull MelsadexConfiguration configuration) {
        context = activity.getApplicationContext();
        this.activity = activity;
        this.configuration = configuration;
    }

    public AdContentData getContentData() {
        return contentData;
    }

    public void setContentData(AdContentData adContentData) {
        contentData = adContentData;
    }

    /**
     * adWillLoad fires before the data is stored, so a listener reading contentData at that point
     * still sees the previous value.
     */
    public void loadAd(AdContentData adContentData, boolean isPrerendering) {
        if (adListener != null) {
            adListener.adWillLoad();
        }
        setContentData(adContentData);
    }

    ///////////////////////////////////////////////////////////////
    // /* View Control */ ///////////////////////////////////////
    //////////////////////////////////////////////////////////////
    public void setView(ViewGroup view) {
        ConsoleLog.d("AdContent", "setView");
        if (view instanceof AdContentView) {
            adContentView = (AdContentView) view;
            // If a countdown exists but is not yet bound to this view's countdown text, the text
            // is shown and registered to receive ticks. If the manager already has that text and
            // has finished, the close button is just shown. Without a countdownManager nothing
            // changes.
            if (countdownManager != null && adContentView.getCloseButton() != null && !countdownManager.hasTextView(adContentView.getCloseButton().getCountDownView())) {
                adContentView.getCloseButton().getCountDownView().setVisibility(View.VISIBLE);
                countdownManager.registerTextView(adContentView.getCloseButton().getCountDownView(), closeCountdownListener);
            } else if (countdownManager != null && adContentView.getCloseButton() != null && countdownManager.isFinished()) {
                adContentView.getCloseButton().showButton();
            }
        }
    }

    @Nullable
    public ViewGroup getView() {
        return adContentView;
    }

    public void setVisible(boolean flag) {
        visibleFlag = flag;
    }

    public void setAdListener(AdContentListener adContentListener) {
        adListener = adContentListener;
    }

    @NonNull
    public MelsadexConfiguration getConfiguration() {
        // Never returns null: without a configuration, a fresh default object is created on each
        // call and not stored.
        return (configuration == null) ? new MelsadexConfiguration() : configuration;
    }

    public void setContentId(int adContentId) {
        contentId = adContentId;
    }

    public void setExternalListener(@Nullable ExternalAdContentListener externalAdContentListener) {
        this.externalListener = externalAdContentListener;
    }

    public void release() {
        // The countdown manager is released but, unlike in stopCountdown, its reference is kept.
        activity = null;
        contentData = null;
        if (countdownManager != null) {
            countdownManager.release();
        }
        if (adContentView != null) {
            adContentView.resetViews(false);
        }
        closeRequested = false;
        skipRequested = false;
    }

    /**
     * Requires contentData set by loadAd, since the countdown value comes from its close button
     * component. With an attached close button, the manager drives that countdown text and calls
     * closeCountdownListener; otherwise it runs unbound, and setView can bind it later.
     */
    public void startCountdown() {
        if (adContentView != null && adContentView.getCloseButton() != null) {
            adContentView.getCloseButton().getCountDownView().setVisibility(View.VISIBLE);
            countdownManager = new CountdownManager(getContentData().getContentComponents().getCloseButton().getCountdown(), adContentView.getCloseButton().getCountDownView(), closeCountdownListener);
        } else {
            countdownManager = new CountdownManager(getContentData().getContentComponents().getCloseButton().getCountdown());
        }
    }

    public void stopCountdown() {
        if (countdownManager != null) {
            skipRequested = false;
            countdownManager.release();
            // Clearing the reference makes setView skip its countdown steps until startCountdown
            // runs again.
            countdownManager = null;
        }
    }

    /**
     * Here it only records the request; FullscreenAdContent overrides it to dismiss and release.
     */
    public void requestClose() {
        ConsoleLog.d("AdContent", "requesClose");
        closeRequested = true;
    }

    public void requestSkip() {
        ConsoleLog.d("AdContent", "requestSkip");
        skipRequested = true;
    }

    public enum PlaybackControl {
        EXTERNAL, AUTOMATIC
    }

    /**
     * /* Interface Listener
     */

    public void notifyWillExpand() {
        // Unlike loadAd and openUrl, the notify methods do not check adListener for null, so
        // setAdListener must be called first.
        adListener.adWillExpand();
    }

    public void notifyDidExpand() {
        adListener.adDidExpand();
    }

    public void notifyWillCollapse() {
        adListener.adWillCollapse();
    }

    public abstract void setSoundEnabled(boolean enabled);

    public void onContainerClosed() {
        // Empty implementation
    }

    public void onStop() {
        // Empty implementation
    }

    public void requestFullscreen() {
        // Empty implementation
    }

    public void onAdShown() {
        // Empty implementation
    }

    public void onAdHidden() {
        // Empty implementation
    }

    public void notifyDidCloseBrowser() {
        adListener.adDidCloseBrowser();
    }

    public void onHostResumed() {
        // Empty implementation
    }

    public void onHostPaused() {
        // Empty implementation
    }

    /**
     * The base version opens the browser the same way whatever userPress and playerDesactivated
     * are, then reports adDidOpenBrowser if a listener is set.
     */
    protected void openUrl(@NonNull String url, boolean userPress, boolean playerDesactivated) {
        openBrowser(context, url);
        if (adListener != null) {
            adListener.adDidOpenBrowser();
        }
    }

    protected void openBrowser(Context context, @NonNull String url) {
        Intent launchBrowser = new Intent(context, BrowserActivity.class);
        launchBrowser.putExtra("extra_url", url);
        launchBrowser.putExtra("open_show_back", true);
        launchBrowser.putExtra("open_show_forward", true);
        launchBrowser.putExtra("open_show_refresh", true);
        launchBrowser.putExtra("adcontent_id", contentId);
        // Needed because openUrl passes the application context, and starting an activity from a
        // non-activity context requires a new task.
        launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchBrowser);
    }

    public enum PlacementAdType {
        PlacementAdTypeBanner, PlacementAdTypeInterstitial, PlacementAdTypeTab, PlacementAdTypeNativeVideo;

        @Override
        public String toString() {
            String value;
            switch (this) {
                case PlacementAdTypeBanner:
                    value = "Banner";
                    break;
                case PlacementAdTypeInterstitial:
                    value = "Interstitial";
                    break;
                case PlacementAdTypeTab:
                    value = "Tab";
                    break;
                case PlacementAdTypeNativeVideo:
                    value = "NativeVideo";
                    break;
                default:
                    value = "unknown";
                    break;
            }
            return value;
        }
    }

}
