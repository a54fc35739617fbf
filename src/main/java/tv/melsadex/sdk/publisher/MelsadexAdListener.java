package tv.melsadex.sdk.publisher;

import tv.melsadex.utils.MelsadexError;

/**
 * The MelsadexAdListener interface declares methods used to be notified about video ad events.
 */
public interface MelsadexAdListener {

    /**
     * Called when the ad is loaded
     */
    void melsadexAdDidLoad();

    /**
     * Called when the ad failed loading
     *
     * @param error the reported error
     */
    void melsadexAdDidFailLoading(final MelsadexError error);

    /**
     * Called to warn the ad is about to be loaded
     */
    void melsadexAdWillLoad();

    /**
     * Called on each new impression when the video in playing
     */
    void melsadexAdDidStart();

    /**
     * Called whenever the sound is muted
     */
    void melsadexAdDidMute();

    /**
     * Called whenever the sound is unmuted
     */
    void melsadexAdDidUnmute();

    /**
     * Called to warn the ad is about to start
     */
    void melsadexAdWillStart();

    /**
     * Called on each new impression when in the video reaches its end
     */
    void melsadexAdDidStop();

    /**
     * Called to warn the ad is about to end, before going back to views
     */
    void melsadexAdWillStop();

    /**
     * Called when sponsored historic system is closed
     */
    void melsadexAdDidClickBrowserClose();

    /**
     * Called to warn the ad and currently handled by history browser
     */
    void melsadexAdWillTakerOverFullScreen();

    /**
     * Called to warn video is going to fullscreen
     */
    void melsadexAdDidTakeOverFullScreen();

    /**
     * Called to warn video is going to windowed mode
     */
    void melsadexAdWillDismissFullscreen();

    /**
     * Called once video is windowed
     */
    void melsadexAdDidDismissFullscreen();

    /**
     * Called to warn ad is about to collapse, view return to windowed mode
     */
    void melsadexAdWillCollapse();

    /**
     * Called on view is windowed
     */
    void melsadexAdDidCollapse();

    /**
     * Called on view about to be displayed in fullscreen
     */
    void melsadexAdWillExpand();

    /**
     * Called on view is fullscreen
     */
    void melsadexAdDidExpand();

    /**
     * Called on view is paused
     */
    void melsadexAdDidPause();

    /**
     * Called on view is resumed
     */
    void melsadexAdDidResume();

    /**
     * Called when the skip button is tapped
     */
    void melsadexAdSkipButtonTapped();

    /**
     * Called when the skip button is shown
     */
    void melsadexAdSkipButtonDidShow();

    /**
     * Called when an Ad has been cleaned
     */
    void melsadexAdDidClean();

    /**
     * Called when an melsadex tries to open an URL inside melsadex internal browser
     */
    void melsadexAdDidOpenInternalBrowser();

    /**
     * Called when the visibility constraints are not met
     */
    void melsadexAdNoSlotAvailable();
}
