/*
 * Drives a single image ad: loadAd creates a DisplayPlayer that downloads the media file, setView
 * hands it the AdContentView container and wires the close button, and the player's callbacks come
 * back here as onImageLoaded, onError and onClickThrough. Impression, click, expand, skip, close,
 * error and visible-seconds tracking all go through displayData, while lifecycle changes go out
 * through adListener. showAd fires the impression once per load, either from auto-launch or from
 * setSoundEnabled(true). release resets that state so the object can be loaded again.
 */
package tv.melsadex.sdk.adContent.display;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.DisplayAdContentData;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.ExternalAdContentListener;
import tv.melsadex.sdk.adContent.util.CountdownListener;
import tv.melsadex.sdk.adContent.util.ProgressEventHandler;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.utils.MelsadexRes;

public class DisplayAdContent extends AdContent implements View.OnClickListener, DisplayPlayer.DisplayPlayerListener, ProgressEventHandler.Listener {

    private static final String TAG = DisplayAdContent.class.getSimpleName();

    /**
     * Holds the same object as the base content data, cast in setContentData. requestSkip, showAd
     * and onSecondElapsed dereference it without a null check, so setContentData must run before
     * them.
     */
    protected DisplayAdContentData displayData;

    @Nullable
    protected DisplayPlayer player;

    /**
     * Guards showAd so the container show request and the impression happen once; only release
     * clears it.
     */
    protected boolean impressionSent = false;

    /**
     * Set when the ad's launch behavior is "auto", so setView can show the ad if the image
     * finished loading before a view was attached.
     */
    protected boolean autoLaunchPending = false;

    /**
     * Recreated lazily by startProgressTracking, because release sets it to null.
     */
    private ProgressEventHandler progressHandler = new ProgressEventHandler(this, 200L);

    public DisplayAdContent(Activity activity, @NonNull MelsadexConfiguration melsadexConfiguration) {
        super(activity, melsadexConfiguration);
    }

    @Override
    public void setContentData(AdContentData adContentData) {
        super.setContentData(adContentData);
        // Throws ClassCastException if given any other AdContentData subtype.
        displayData = (DisplayAdContentData) adContentData;
    }

    @Override
    public void loadAd(AdContentData adContentData, boolean needToSetReference) {
        super.loadAd(adContentData, needToSetReference);

        if (context != null && adContentData != null) {
            // Constructing the player starts the image download at once; its result arrives later
            // through onImageLoaded or onError.
            player = new DisplayPlayer(context, adContentData.getMediaFile().mediaFileURL, this);
        }
    }

    @Override
    public void setView(ViewGroup view) {
        super.setView(view);

        if (view instanceof AdContentView) {
            AdContentView melsadexView = (AdContentView) view;

            if (melsadexView.getCloseButton() != null) {
                melsadexView.getCloseButton().setOnClickListener(this);
            }
        }

        // showAd runs before the player gets the container, so with a pending auto-launch the show
        // request and impression come before the downloaded image is placed.
        if (view instanceof AdContentView) {

            if (autoLaunchPending) {
                showAd();
            }

            if (player != null) {
                player.setContainer(view);
            }
        }
    }

    @Override
    public void release() {
        super.release();

        stopProgressTracking();

        if (player != null) {
            player.release();
        }

        // Clearing both flags lets a later load send its impression again and prevents a stale
        // auto-launch on the next setView.
        impressionSent = false;
        autoLaunchPending = false;
        progressHandler = null;
    }

    /**
     * Has an empty body and no super call, so a listener given here is not stored by this class.
     */
    @Override
    public void setExternalListener(ExternalAdContentListener externalListener) {

    }

    /**
     * All three permission checks return false for display ads; skipping still happens through the
     * close button's onClick.
     */
    @Override
    public boolean isCloseAllowed() {
        return false;
    }

    @Override
    public boolean isEndScreenAllowed() {
        return false;
    }

    @Override
    public boolean isSkipAllowed() {
        return false;
    }

    /**
     * Runs in this order: the listener hears the skip, views are hidden, skip and then close are
     * tracked, the external listener hears the dismissal, and finally the container hide is
     * requested.
     */
    @Override
    public void requestSkip() {
        super.requestSkip();

        if (adListener != null) {
            adListener.adDidSkip();
        }

        if (adContentView != null) {
            adContentView.hideComponents();
        }

        displayData.trackSkip(context);
        displayData.trackClose(context);

        if (externalListener != null) {
            externalListener.onAdDismissed();
        }

        if (adListener != null) {
            adListener.adRequestHideContainer();
        }
    }

    @Override
    public void requestClose() {
        // Unlike requestSkip, this sends no tracking and hides no components; it only asks for the
        // container to be hidden.
        if (adListener != null) {
            adListener.adRequestHideContainer();
        }
    }

    @Override
    public void onContainerClosed() {
        // Read before release, because release sets progressHandler to null and the seconds would
        // be lost; a missing handler reports 0.
        int initiatedTime = progressHandler != null ? progressHandler.getReportedSeconds() : 0;

        // Release previous DisplayAdContentView and other
        release();

        // Notify the listener of the collapse
        this.adListener.adDidCollapse(initiatedTime);

        closeRequested = false;
    }

    @Override
    public void bindCountdown(TextView textView, CountdownListener countdownListener) {
        // Do nothing
    }

    @Override
    public void stopCountdown() {
        // Do nothing
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        // Turning sound on doubles as the show trigger. showAd is a no-op after the first
        // impression, so later calls only restart tracking; turning sound off pauses
        // visible-seconds tracking.
        if (enabled) {
            showAd();
            startProgressTracking();
        } else {
            stopProgressTracking();
        }
    }

    private void startProgressTracking() {
        if (progressHandler == null) {
            progressHandler = new ProgressEventHandler(this, 200L);
        }

        progressHandler.start();
    }

    private void stopProgressTracking() {
        if (progressHandler != null) {
            progressHandler.stop();
        }
    }

    public void showAd() {
        // Only the first call per load does anything, and the countdown starts only when none
        // exists yet; adListener is used here without a null check.
        if (!impressionSent) {
            impressionSent = true;

            if (countdownManager == null) {
                startCountdown();
            }

            adListener.adRequestShowContainer();
            displayData.trackImpression(context);
        }
    }

    private void checkAutoLaunch() {
        // Requires getContentBehavior() to be non-null; any launch value other than "auto" leaves
        // the ad waiting for setSoundEnabled(true).
        if (displayData != null && displayData.getContentBehavior().getLaunch().equals("auto")) {
            autoLaunchPending = true;

            // Without a view only the flag is kept, and setView calls showAd later.
            if (adContentView != null) {
                showAd();
            }
        }
    }

    @Override
    protected void openUrl(@NonNull String url, boolean isExpand, boolean fireTracking) {
        super.openUrl(url, isExpand, fireTracking);

        // onClickThrough passes true, so each click-through that opens a URL records both a click
        // and an open-expand.
        if (fireTracking) {
            displayData.trackClick(context);
            displayData.trackOpenExpand(context);
        }
    }

    @Override
    public void onHostPaused() {
        super.onHostPaused();

        // Within this class, tracking restarts only through setSoundEnabled(true).
        stopProgressTracking();
    }

    /**
     * Opens the click-through url of the ad and fires the click tracking
     *
     * @param isExpand passed on to openUrl
     */
    @Override
    public void onClickThrough(boolean isExpand) {
        if (displayData != null && displayData.getClickThroughUrl() != null) {
            openUrl(displayData.getClickThroughUrl(), isExpand, true);
        }
    }

    @Override
    public void onImageLoaded() {
        if (adListener != null) {
            adListener.adDidLoad();
        }
        checkAutoLaunch();
    }

    @Override
    public void onError(Exception e) {

        // Only VAST creatives get the error code tracked; every creative type still reaches
        // adListener.adPlayerError.
        if (displayData != null && displayData.getCreativeDataType() != null && displayData.getCreativeDataType().equals(AdContentData.CreativeDataType.CreativeDataVast)) {
            displayData.trackErrorCode(context, AdContentData.ERROR_DISPLAY_CANT_SHOW);
        }

        if (adListener != null) {
            adListener.adPlayerError(e);
        }
    }

    @Override
    public void onSecondElapsed(int visibleSeconds) {
        // visibleSeconds comes from progressHandler and is passed on unchanged.
        displayData.trackVisible(context, visibleSeconds);
    }

    @Override
    public void onClick(View view) {
        if (adContentView != null && context != null) {
            // The close button's id is looked up by resource name at runtime, so clicks from other
            // views that use this listener are ignored.
            if (view.getId() == MelsadexRes.getResId(context, "id", "melsadex_close_button")) {
                requestSkip();
            }
        }
    }
}
