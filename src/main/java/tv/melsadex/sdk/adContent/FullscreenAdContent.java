/*
 * Fullscreen variant of FullVideoAdContent that starts playback as soon as a view is attached and
 * always allows skipping. Several actions depend on the creative type: only VAST data is paused,
 * resumed or fully released through the parent. Closing runs a fixed sequence of listener calls
 * around release, and dismissal reports how far playback got as a percentage. Sound changes and
 * several collapse, container and browser hooks do nothing here.
 */
package tv.melsadex.sdk.adContent;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContent.util.CountdownManager;

public class FullscreenAdContent extends FullVideoAdContent {

    private BitmapDrawable drawable;

    protected FullscreenAdContent() {
        super(null, null);
    }

    @Override
    public void loadAd(AdContentData adContentData, boolean isPrerendering) {
        // Threshold-based launch and video start are rewritten to auto in the data object itself,
        // before the parent load stores it; other values pass through. Both values must be
        // non-null, since equals is called on them.
        if (adContentData.getContentBehavior().getLaunch().equals("threshold")) {
            adContentData.getContentBehavior().setLaunch("auto");
        }
        if (adContentData.getContentBehavior().getVideoStart().equals("threshold")) {
            adContentData.getContentBehavior().setVideoStart("auto");
        }
        super.loadAd(adContentData, isPrerendering);
    }


    /* *************************
     *
     * VIEW CONTROL
     */

    @Override
    public void setView(ViewGroup view) {
        // setSoundEnabled is empty in this class, so this call changes nothing; playback then
        // starts unless the player is already playing.
        setSoundEnabled(true);
        super.setView(view);
        if (!videoPlayer.isPlaying()) {
            super.startPlayback();
        }
    }

    @Override
    public boolean isSkipAllowed() {
        return true;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void resumePlayback() {
        // Only VAST creatives are forwarded; for other types the call is ignored.
        switch (contentData.getCreativeDataType()) {
            case CreativeDataVast:
                super.resumePlayback();
                break;
            default:
                break;
        }
    }

    @Override
    public void pausePlayback() {
        switch (contentData.getCreativeDataType()) {
            case CreativeDataVast:
                super.pausePlayback();
                break;
            default:
                break;
        }
    }

    @Override
    public void release() {
        // The drawable is always cleared, but the parent release chain, with its countdown, view
        // reset and tab unbinding, runs only for VAST data; with null contentData nothing more
        // happens.
        setDrawable(null);
        if (contentData != null) {
            switch (contentData.getCreativeDataType()) {
                case CreativeDataVast:
                    super.release();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void requestClose() {
        ConsoleLog.d("FullscrenAdContent", "requestClose");
        // Listeners see this order: the video dismiss start, then release of the content, then the
        // external collapse action, and finally the dismiss end reported with false.
        if (listener != null) {
            listener.videoWillDismissFullscreen();
        }
        release();
        if (externalListener != null) {
            externalListener.onAdAction("collapse");
        }
        if (listener != null) {
            listener.videoDidDismissFullscreen(false);
        }
    }

    @Override
    public void showEndScreen() {
        // The endscreen action is reported even when the end screen is already visible or no view
        // is attached.
        if (externalListener != null) {
            externalListener.onAdAction("endscreen");
        }
        if (adContentView != null && !adContentView.endScreenIsVisible()) {
            adContentView.showEndScreen(configuration.endScreenMode);
            // A countdown still running from an earlier show is kept; a new one is built only when
            // none exists or the last one finished.
            if (endScreenCountdownManager == null || endScreenCountdownManager.isFinished()) {
                endScreenCountdownManager = new CountdownManager(adContentView.getEndScreen().getCountDown(), adContentView.getEndScreen().getDonutProgress(), countdownListener);
            }
        }
    }

    @Override
    protected void replay() {
        super.replay();
        // After the parent replay, the sound and close buttons are hidden.
        if (adContentView != null) {
            if (adContentView.getSoundButton() != null) {
                adContentView.getSoundButton().setVisibility(View.GONE);
            }
            if (adContentView.getCloseButton() != null) {
                adContentView.getCloseButton().setVisibility(View.GONE);
            }
        }
    }


    /* *************************
     *
     * BUTTON CONTROL
     */

    @Override
    public void requestSkip() {
        ConsoleLog.v("FullscrenAdContent", "requestSkip");
        super.requestSkip();
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        //Don't touch the sound on fullscreen
    }


    /* *************************
     *
     * INTERFACE LISTENER
     */

    @Override
    public void notifyWillExpand() {
        adListener.adWillExpand();
    }


    @Override
    public void onFullscreenDismissing() {
        // Collapse starts are reported from here rather than from notifyWillCollapse, which is
        // empty in this class.
        adListener.adWillCollapse();
    }

    @Override
    public void onFullscreenDismissed() {
        if (videoPlayer != null) {
            // The cast applies before the division, so the millisecond duration becomes whole
            // seconds; anything under one second is raised to 1 to avoid dividing by zero. For
            // example, 30000 ms gives 30 s, and 12 elapsed seconds give 12*100/30 = 40 percent.
            int duration = (int) videoPlayer.getDuration() / 1000;
            if (duration <= 0) duration = 1;
            adListener.adDidCollapse((elapsedSeconds * 100) / duration);
        } else {
            adListener.adDidCollapse(0);
        }
        // Release comes after reporting, so the progress above is read from the live player.
        release();
    }

    @Override
    public void notifyWillCollapse() {
        // Nothing needed
    }

    @Override
    public void onContainerClosed() {
        // Nothing needed
    }

    @Override
    public void onStop() {
        // Nothing needed
    }

    @Override
    public void notifyDidCloseBrowser() {
        // Nothing needed
    }

    @Override
    public void onPlayerLoaded() {
        ConsoleLog.v("FullscrenAdContent", "nativeVideoPlayerIsLoaded");
        if (adListener != null) {
            adListener.adDidLoad();
        }
    }

    @Override
    public void onDisplayTouched(boolean reset) {
        ConsoleLog.v("FullscrenAdContent", "displayPlayerDidTouch");
        // Taps are ignored while isFullscreen is set. With the end screen shown, a tap removes its
        // countdown. Otherwise, when the player click behaviour is click and a click-through URL
        // exists, playback is paused and the URL opened, passing reset as userPress.
        if (!isFullscreen) {
            if (adContentView != null && adContentView.endScreenIsVisible()) {
                adContentView.getEndScreen().removeCountdown();
            } else {
                if (contentData.getContentBehavior().getPlayerClick().equals("click")) {
                    if (!TextUtils.isEmpty(contentData.getClickThroughUrl())) {
                        requestPause();
                        openUrl(contentData.getClickThroughUrl(), reset, true);
                    }
                }
            }
        }
    }

    @Override
    public void onPlayerFinished() {
        super.onPlayerFinished();
    }

    @Override
    public void onProgress(long position) {
        super.onProgress(position);
    }
}
