/*
 * Drives one video ad: it builds a player for the VAST media file, wires the ad view's buttons to
 * it, and turns player callbacks into VAST tracking calls and listener notifications. Playback,
 * mute, end-screen and threshold decisions are routed through the shared PlayerState, and
 * fullscreen status doubles as the "close allowed" flag. The usual order is loadAd, then setView
 * (which attaches the player and applies state), then onPlayerLoaded starting playback. Completion
 * hands over to playerState.requestEnd. release or onContainerClosed tears down the player,
 * countdowns and bitmaps and resets the counters.
 */
package tv.melsadex.sdk.adContent.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.VastAdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.logger.RemoteLog;
import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.display.utils.ImageDownloader;
import tv.melsadex.sdk.adContent.util.CountdownListener;
import tv.melsadex.sdk.adContent.util.CountdownManager;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayer;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayerFactory;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayerListener;
import tv.melsadex.sdk.adContent.video.ui.player.vpaidPlayer.VPAIDPlayer;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.adContent.views.componentView.EndScreenView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.util.ViewUtils;
import tv.melsadex.utils.MelsadexRes;

public class VideoAdContent extends AdContent implements View.OnClickListener, ImageDownloader.ImageDownloaderCallback, MelsadexVideoPlayerListener, EndScreenView.EndScreenListener {

  private static final String TAG = "VideoAdContent";

  /**
   * When EXTERNAL, an unforced requestResume only logs, so resuming is left to a forced call.
   */
  protected AdContent.PlaybackControl playbackControl;
  protected VideoAdContentListener listener;
  protected int playCount;
  @Nullable
  protected MelsadexVideoPlayer videoPlayer;
  /**
   * Bound to the activity's main looper, so runnables posted from the image download callbacks
   * update views on the main thread.
   */
  protected Handler handler;
  /**
   * isBlocked and isStopped gate resumePlayback in requestResume; resetPlaybackFlags clears them
   * together with isFinished.
   */
  private boolean isBlocked;
  private boolean isStopped;
  /**
   * Also answers isCloseAllowed, so every "close allowed" branch in this class really tests
   * whether the ad is in fullscreen.
   */
  protected boolean isFullscreen = false;
  protected long lastPosition;
  protected VastAdContentData vastData;
  /**
   * Whole seconds from the last progress update; onProgress tracks a progress event only when this
   * changes, and onContainerClosed uses it for the watched percentage.
   */
  protected int elapsedSeconds;
  @Nullable
  protected CountdownManager endScreenCountdownManager;
  /**
   * Routes the end-screen countdown's completion to countdownEndScreenFinished, which closes the
   * ad.
   */
  protected CountdownListener countdownListener = new CountdownListener() {
    @Override
    @TargetApi(12)
    public void onCountdownFinished() {
      VideoAdContent.this.countdownEndScreenFinished();
    }
  };
  protected PlayerState playerState = new PlayerState(this);

  /**
   * Set once completion is tracked; blocks resume and pause requests and duplicate complete events
   * until release or replay clears it.
   */
  private boolean isFinished;
  @Nullable
  private Bitmap endScreenBackground;
  /**
   * True while a "countdown" sound start waits for its second mark in onProgress; any tap on the
   * plain sound button cancels it.
   */
  private boolean soundStartPending = false;
  /**
   * Records a mute made in fullscreen, so onFullscreenDismissed can tell whether the mute state at
   * exit needs its own tracking event.
   */
  private boolean mutedByUser = false;
  /**
   * Kept after download so setView and notifyDidExpand can apply it even if the view arrives after
   * the image.
   */
  private Bitmap brandLogoBitmap;

  public VideoAdContent(Activity activity, @NonNull MelsadexConfiguration configuration) {
    super(activity, configuration);
    this.handler = new Handler(activity.getMainLooper());
  }

  @Override
  public void setContentData(AdContentData contentData) {
    super.setContentData(contentData);
    // The cast requires VAST data; any other AdContentData subtype throws ClassCastException here.
    this.vastData = (VastAdContentData) contentData;
  }

  protected void resetPlaybackFlags() {
    isBlocked = false;
    isStopped = false;
    isFinished = false;
  }

  public void setListener(VideoAdContentListener listener) {
    this.listener = listener;
  }

  @Override
  public void loadAd(AdContentData contentData, boolean isLoadingOnly) {
    super.loadAd(contentData, isLoadingOnly);

    // Non-VAST data or a missing media file leaves videoPlayer unset, so later calls see a null
    // player.
    if (contentData != null && contentData instanceof VastAdContentData) {

      if (contentData.getMediaFile() != null) {

        // A media file declaring the VPAID framework gets the VPAID player, which also receives
        // the VAST parameters; all others go through the factory, whose result is checked for null
        // below.
        if (contentData.getMediaFile().apiFramework != null && contentData.getMediaFile().apiFramework.equals("VPAID")) {
          videoPlayer = new VPAIDPlayer(context, contentData.getMediaFile(), ((VastAdContentData) contentData).getParameters(), this);
        } else {
          videoPlayer = MelsadexVideoPlayerFactory.createPlayer(context, getContentData().getMediaFile(), this, isLoadingOnly);
        }

        // A null player is reported as an InstantiationException through adPlayerError, and none
        // of the setup below runs.
        if (videoPlayer == null) {
          if (adListener != null)
            adListener.adPlayerError(new InstantiationException("Unable to instantiate player"));
        } else {

          if (contentData.getContentComponents() != null) {
            // The logo is fetched only if components exist, the brand logo is flagged for display
            // and its URL is non-empty; the result arrives in onSuccess or onFailure.
            if (contentData.getContentComponents().getBrandLogo().isDisplay()) {
              if (!TextUtils.isEmpty(contentData.getContentValues().getLogoUrl())) {
                ImageDownloader.getInstance().download(contentData.getContentValues().getLogoUrl(), this);
              }
            }
          }

          // Only the exact value "auto" enables autostart; a null behavior or any other value
          // leaves the player's default.
          if (contentData.getContentBehavior() != null && contentData.getContentBehavior().getVideoStart().equals("auto")) {
            videoPlayer.setAutoStart(true);
          }

          // Order is init, then preload, then the main volume from the content values.
          videoPlayer.init();
          videoPlayer.preLoad();
          videoPlayer.setSoundVolume(contentData.getContentValues().getVolumeValues().mMain);
        }
      }
    }
  }

  @Override
  public void setView(ViewGroup dispatcher) {
    super.setView(dispatcher);
    // Only an AdContentView gets its buttons wired; any other ViewGroup still gets the player
    // attached below.
    if (dispatcher instanceof AdContentView) {
      final AdContentView adContentView = (AdContentView) dispatcher;
      if (adContentView.getSoundButton() != null)
        adContentView.getSoundButton().setOnClickListener(this);
      if (adContentView.getCloseButton() != null)
        adContentView.getCloseButton().setOnClickListener(this);
      if (adContentView.getCallToActionButton() != null)
        adContentView.getCallToActionButton().setOnClickListener(this);
      if (adContentView.getCredits() != null)
        adContentView.getCredits().setOnClickListener(this);
      if (adContentView.getEndScreen() != null) {
        adContentView.getEndScreen().setReplayClickListener(this);
      }
      if (adContentView.getEndScreen() != null) {
        adContentView.getEndScreen().setCallClickListener(this);
      }
      if (adContentView.getPlaybutton() != null)
        adContentView.getPlaybutton().setOnClickListener(this);

      if (adContentView.getBrandLogo() != null) {
        adContentView.getBrandLogo().setOnClickListener(this);
        // Covers a logo that finished downloading before the view was set; here the image is
        // applied without animation.
        if (brandLogoBitmap != null) {
          adContentView.getBrandLogo().setImage(brandLogoBitmap, false);
        }
      }
    }

    if (videoPlayer != null) {
      videoPlayer.attach(this.context, dispatcher);
    }
    playerState.applyState();
  }

  public void showEndScreen() {
    // Runs only while the end screen is hidden; a second call while it shows does nothing.
    if (adContentView != null && !adContentView.endScreenIsVisible()) {

      if (endScreenBackground != null) {
        adContentView.getEndScreen().updateImageBackground(endScreenBackground);
      }

      // Fullscreen always uses the dark mode; inline uses the configured endScreenMode.
      if (isCloseAllowed()) {
        adContentView.showEndScreen(MelsadexConfiguration.DARK_MODE);
      } else {
        adContentView.showEndScreen(configuration.endScreenMode);
      }

      // A running countdown is kept rather than restarted. A new one is built only when the end
      // screen autocloses, and it starts paused while the player state's threshold is not reached;
      // setSoundEnabled resumes it later.
      if (endScreenCountdownManager == null || endScreenCountdownManager.isFinished()) {
        if (adContentView.getEndScreen().isAutoclose()) {
          adContentView.getEndScreen().getDonutProgress().setVisibility(View.VISIBLE);
          endScreenCountdownManager = new CountdownManager(adContentView.getEndScreen().getCountDown(), adContentView.getEndScreen().getDonutProgress(), countdownListener);
          if (playerState != null && !playerState.isThresholdReached()) {
            endScreenCountdownManager.pause();
          }
        } else {
          adContentView.getEndScreen().getDonutProgress().setVisibility(View.INVISIBLE);
        }
      }

      // The player is rewound and paused, so it sits at the start behind the end screen.
      if (videoPlayer != null) {
        videoPlayer.rewind();
        videoPlayer.pause();
      }
    }
  }

  public void resumePlayback() {
    // A finished ad never resumes here; replay clears isFinished first. listener is called without
    // a null check, so it must be set whenever a player exists.
    if (!isFinished) {
      if (videoPlayer != null) {
        listener.videoDidResume();
        videoPlayer.start();
        if (this.adContentView != null && this.adContentView.getSoundButton() != null) {
          this.adContentView.getSoundButton().setVumeterPlayback(true);
        }
      }
    }
  }

  public void pausePlayback() {
    if (videoPlayer != null) {
      videoPlayer.pause();
    }
    // The sound button's vumeter playback is stopped even when there is no player.
    if (this.adContentView != null && this.adContentView.getSoundButton() != null) {
      this.adContentView.getSoundButton().setVumeterPlayback(false);
    }
  }

  @Override
  public void release() {
    // Order is base release, end-screen countdown, player, then bitmaps; afterwards counters, mute
    // memory and playback flags return to their start values and visibleFlag is set back to true.
    super.release();

    if (endScreenCountdownManager != null) {
      endScreenCountdownManager.release();
    }

    if (videoPlayer != null) {
      videoPlayer.release();
      videoPlayer = null;
    }

    if (brandLogoBitmap != null) {
      brandLogoBitmap.recycle();
      brandLogoBitmap = null;
    }

    // The background is recycled only if not already recycled; the field is cleared either way.
    if (endScreenBackground != null && !endScreenBackground.isRecycled()) {
      endScreenBackground.recycle();
    }

    endScreenBackground = null;
    playerState.reset();
    elapsedSeconds = 0;
    lastPosition = 0;
    playCount = 0;
    visibleFlag = true;
    mutedByUser = false;
    resetPlaybackFlags();
  }

  public boolean isPlaying() {
    boolean playing = false;

    // Returns false with a debug log when there is no player.
    if (videoPlayer != null) {
      playing = videoPlayer.isPlaying();
    } else {
      ConsoleLog.d(TAG, "#" + this.contentId + " Null nativeVideoPlayer");
    }

    return playing;
  }

  @Override
  public boolean isSkipAllowed() {
    // Returns the player's mute state: true when muted, false when not muted or when there is no
    // player. The sound-button click and onFullscreenDismissed read it as "currently muted".
    boolean allowed = false;

    if (videoPlayer != null) {
      allowed = videoPlayer.isMuted();
    } else {
      ConsoleLog.d(TAG, "#" + this.contentId + " Null nativeVideoPlayer");
    }

    return allowed;
  }

  @Override
  public boolean isCloseAllowed() {
    return isFullscreen;
  }

  @Override
  public boolean isEndScreenAllowed() {
    boolean allowed = false;

    if (adContentView != null && adContentView.getSoundButton() != null) {

      // All must hold: no player, a player ratio of at most 1.01, or fullscreen; the player not
      // muted; a sound button that is not vumeter type, shows its mute button and is visible.
      // Inline with ratio 1.5 is never allowed, while ratio 1.0 can be.
      allowed =
          (videoPlayer == null || !(videoPlayer.getRatio() > 1.01) || isCloseAllowed())
              && !isSkipAllowed()
              && !adContentView.getSoundButton().isVumeterType()
              && adContentView.getSoundButton().muteBtnIsVisible()
              && adContentView.getSoundButton().getVisibility() == View.VISIBLE;
    }

    return allowed;
  }

  public boolean isMuted() {
    // A missing player counts as muted.
    return videoPlayer == null || videoPlayer.isMuted();
  }

  @Nullable
  public MelsadexVideoPlayer getVideoPlayer() {
    return videoPlayer;
  }

  @Override
  public void startCountdown() {
    // Skips the countdown once the player has been released; with no player the base countdown
    // still starts.
    if (videoPlayer == null || !videoPlayer.isReleased()) {
      super.startCountdown();
    }
  }

  @Override
  public void bindCountdown(TextView textView, CountdownListener countdownListener) {
    // Registration needs the view, its close button and an existing countdown manager; otherwise
    // it only logs.
    if (adContentView == null || adContentView.getCloseButton() == null || countdownManager == null) {
      ConsoleLog.v(TAG, "Unable to register TextView, null mAdContentVideoViews");
    } else {
      countdownManager.registerTextView(textView, countdownListener);
    }
  }

  /**
   * Request resume without forcing
   */
  public void requestResumeDefault() {
    requestResume(false);
  }

  public void requestResume(boolean force) {
    // Finished ads ignore the request, and the countdown is started on the first resume. Unless
    // forced, external control blocks the rest. Autoplay players, an invisible container, or the
    // blocked and stopped flags each stop resumePlayback from running.
    if (isFinished) {
      return;
    }
    ConsoleLog.v(TAG, "requestResume");
    if (countdownManager == null) {
      startCountdown();
    }
    if (force || playbackControl != AdContent.PlaybackControl.EXTERNAL) {
      // not externally managed
      if (videoPlayer != null && videoPlayer.isAutoPlay()) {
        // nothing to do in autoplay mode
        return;
      }
      if (!visibleFlag) {
        // container not ready yet
        ConsoleLog.w(TAG, "Container not ready, unable to requestResume");
        return;
      }
      if (!isBlocked && !isStopped) {
        resumePlayback();
      }
    } else {
      // playback is managed by the publisher
      ConsoleLog.w(TAG, "Melsadex Ad is curently managed by the publisher until next external requestResume");
    }
  }

  public void requestPause() {
    // Ignored after completion; listener is called without a null check.
    if (!isFinished) {
      ConsoleLog.v(TAG, "requestPause");
      pausePlayback();
      listener.videoDidPause();
    }
  }

  public void requestMute(boolean isCallbackFromUser) {
    if (getVideoPlayer() != null) {
      // Mute and the listener call happen only on a real state change, and the mute event is
      // tracked only for user actions; the button, and in fullscreen mutedByUser, are updated
      // every time.
      if (!getVideoPlayer().isMuted()) {
        ConsoleLog.d(TAG, "requestMute isUserAction:" + isCallbackFromUser);
        getVideoPlayer().mute();
        if (isCallbackFromUser) {
          vastData.trackMute(this.context);
        }
        listener.videoDidMute();
      }
      if (isCloseAllowed()) {
        mutedByUser = true;
      }
      if (this.adContentView != null && this.adContentView.getSoundButton() != null) {
        this.adContentView.getSoundButton().setMuted(true);
      }
    }
  }

  public void requestUnmute(boolean isCallbackFromUser) {
    if (getVideoPlayer() != null) {
      if (getVideoPlayer().isMuted()) {
        ConsoleLog.d(TAG, "requestUnmute isUserAction:" + isCallbackFromUser);
        // Passes the configured fade duration to the player's unmute.
        getVideoPlayer().unMute(contentData.getContentValues().getVolumeValues().mFadeDuration);

        if (isCallbackFromUser) {
          vastData.trackUnmute(this.context);
        }

        listener.videoDidUnmute();
      }
      if (isCloseAllowed()) {
        mutedByUser = false;
      }
      if (this.adContentView != null && this.adContentView.getSoundButton() != null) {
        this.adContentView.getSoundButton().setMuted(false);
      }
    }
  }

  @Override
  public void requestClose() {
    super.requestClose();
    // Components are hidden first; the hide-container and "collapse" actions need listener to be
    // set, and "collapse" is sent only in fullscreen.
    if (this.adContentView != null) {
      this.adContentView.hideComponents();
    }
    if (listener != null) {
      listener.videoWillStop();
      listener.videoDidStop();
      if (adListener != null) {
        adListener.adRequestHideContainer();
      }
      if (isCloseAllowed() && externalListener != null) {
        externalListener.onAdAction("collapse");
      }
    }
  }

  @Override
  public void requestSkip() {
    super.requestSkip();
    // Later code checks this flag: it suppresses pause tracking, surface callbacks and taps, and
    // makes onFullscreenDismissed release the ad.
    skipRequested = true;
    if (adListener != null) {
      adListener.adDidSkip();
    }
    if (this.adContentView != null) {
      this.adContentView.hideComponents();
    }
    vastData.trackSkip(this.context);
    if (externalListener != null) {
      externalListener.onAdDismissed();
    }
    // Inline, the skip stops playback at once; in fullscreen the stop is deferred to
    // onFullscreenDismissed, which sees skipRequested.
    if (!isCloseAllowed()) {
      listener.videoWillStop();
      pausePlayback();
      listener.videoDidStop();
      if (adListener != null) {
        adListener.adRequestHideContainer();
      }
      playerState.reset();
    }
  }

  @Override
  public void setSoundEnabled(final boolean isSoundEnabled) {
    // Sound state feeds the player-state threshold and, while the end screen shows, pauses or
    // resumes its countdown.
    playerState.updateThreshold(isSoundEnabled);
    if (this.adContentView != null && this.adContentView.endScreenIsVisible() && endScreenCountdownManager != null) {
      if (isSoundEnabled) {
        endScreenCountdownManager.resume();
      } else {
        endScreenCountdownManager.pause();
      }
    }
  }

  @Override
  public void notifyWillExpand() {
    super.notifyWillExpand();
    // The logo animates during expand and collapse transitions; notifyDidExpand stops the
    // animation.
    if (adContentView != null && adContentView.getBrandLogo() != null) {
      adContentView.getBrandLogo().setAnimating(true);
    }
  }

  @Override
  public void notifyWillCollapse() {
    super.notifyWillCollapse();
    if (adContentView != null && adContentView.getBrandLogo() != null) {
      adContentView.getBrandLogo().setAnimating(true);
    }
  }

  @Override
  public void notifyDidExpand() {
    super.notifyDidExpand();
    if (adContentView != null) {
      adContentView.showComponents();
      if (adContentView.getBrandLogo() != null) {
        adContentView.getBrandLogo().setAnimating(false);
        // Sets the downloaded bitmap, which is still null if the download has not completed.
        adContentView.getBrandLogo().setImage(brandLogoBitmap, true);
      }
    }
  }

  @Override
  public void onContainerClosed() {

    if (videoPlayer != null && !videoPlayer.isReleased()) {
      // Watched percentage is elapsed seconds × 100 / total seconds: a 30000 ms duration gives 30
      // s, and 12 elapsed seconds reports 40. Durations under a second are clamped to 1 to avoid
      // dividing by zero. adListener is used without a null check.
      int totalSeconds = (int) videoPlayer.getDuration() / 1000;
      if (totalSeconds <= 0) totalSeconds = 1;
      this.adListener.adDidCollapse(this.elapsedSeconds * 100 / totalSeconds);
    } else {
      this.adListener.adDidCollapse(0);
    }
    if (this.adContentView != null && this.adContentView.getBrandLogo() != null) {
      this.adContentView.getBrandLogo().setAnimating(false);
    }
    // Release runs after the report, so the duration is read before the player is released;
    // closeRequested is cleared afterwards.
    release();
    closeRequested = false;
  }

  @Override
  public void requestFullscreen() {
    super.requestFullscreen();

    this.listener.videoWillEnterFullscreen();
    // From here on isCloseAllowed is true; listener is called without a null check.
    isFullscreen = true;
    if (videoPlayer != null) {
      videoPlayer.onGoInFullscreen();
    }
  }

  @Override
  public void onAdShown() {
    super.onAdShown();
    this.listener.videoDidEnterFullscreen();
    vastData.trackVastExpand(this.context);
    // Entering fullscreen unmutes as a user action (tracked only if the player was muted) and
    // clears mutedByUser.
    requestUnmute(true);
    mutedByUser = false;
  }

  public void onFullscreenDismissing() {
    if (listener != null) {
      listener.videoWillDismissFullscreen();
    }

    if (videoPlayer != null) {
      videoPlayer.onComeBackFromFullscreen();
    }
  }

  public void onFullscreenDismissed() {

    // Inline state is restored first, so the isCloseAllowed checks below see an inline ad.
    isFullscreen = false;
    vastData.trackVastCollapse(this.context);
    if (listener != null) {
      if (skipRequested) {
        listener.videoDidDismissFullscreen(true);
        listener.videoWillStop();
      } else {
        listener.videoDidDismissFullscreen(false);
      }
    }
    // Tracks the mute change caused by leaving fullscreen: a muted player the user had not muted
    // tracks a mute, and an unmuted one the user had muted tracks an unmute.
    if (isSkipAllowed() && !mutedByUser) {
      vastData.trackMute(this.context);
    } else if (!isSkipAllowed() && mutedByUser) {
      vastData.trackUnmute(this.context);
    }
    // A skip made in fullscreen completes here: release, then the stop and hide notifications.
    if (skipRequested) {
      release();
      listener.videoDidStop();
      adListener.adRequestHideContainer();
    }
    if (adContentView != null) {
      if (adContentView.getEndScreen() != null) {

        // An unfinished end-screen countdown is reattached to the donut with the close listener if
        // it was cancelled; otherwise its UI is removed and the manager released.
        if (endScreenCountdownManager != null && !endScreenCountdownManager.isFinished()) {
          if (endScreenCountdownManager.isCancelled()) {
            endScreenCountdownManager.registerDonutProgress(adContentView.getEndScreen().getDonutProgress(), closeCountdownListener);

          } else {
            adContentView.getEndScreen().removeCountdown();
            endScreenCountdownManager.release();
          }
        }
      }
    }
  }

  @Override
  public void onAdHidden() {
    // Inline ads pause when hidden; fullscreen ones keep playing.
    if (!isCloseAllowed()) {
      requestPause();
    }
  }

  public void setPlayButtonVisible(boolean visible) {
    if (adContentView != null) {
      if (visible) {
        // The play button is assumed present; GONE keeps it out of the layout.
        adContentView.getPlaybutton().setVisibility(View.VISIBLE);
      } else {
        adContentView.getPlaybutton().setVisibility(View.GONE);
      }
    }
  }

  ///////////////////////////////////////////
  //  Events comming from player
  //////////////////////////////////////////

  @Override
  public void onPlayerLoaded() {
    ConsoleLog.v(TAG, "nativeVideoPlayerIsLoaded");
    // Load is reported before playback starts.
    if (adListener != null) {
      adListener.adDidLoad();
    }
    startPlayback();
  }

  @Override
  public void onPlayerViewAttached() {
    ConsoleLog.d(TAG, "#" + this.contentId + " nativeVideoPlayerViewAttached");
    if (adListener != null) {
      adListener.adIsReady();
    }
  }

  @Override
  public void onPlayerError(Exception e) {
    // Only VAST creatives track the can't-show error code; the error still goes to adListener if
    // set.
    if (contentData != null && contentData.getCreativeDataType() != null && contentData.getCreativeDataType().equals(AdContentData.CreativeDataType.CreativeDataVast)) {
      contentData.trackErrorCode(this.context, AdContentData.ERROR_DISPLAY_CANT_SHOW);
    }
    if (adListener != null) {
      adListener.adPlayerError(e);
    }
  }

  @Override
  public void onPlayerImpression() {
    vastData.trackImpression(this.context);
    vastData.trackCreativeView(this.context);
  }

  @Override
  public void onPlayerStarted() {

    // The clicked flag doubles as "start already reported", so start tracking, the remote "start"
    // event and videoDidStart fire once per playthrough; replay clears it.
    if (!playerState.isClicked()) {
      playerState.setClicked(true);
      ConsoleLog.d(TAG, "#" + this.contentId + " nativeVideoPlayerDidStartPlaying");
      vastData.trackStart(this.context);
      RemoteLog.getInstance(this.activity.getApplicationContext()).sendEvent("start", false);
      if (listener != null) {
        listener.videoDidStart();
      }
    }
  }

  @Override
  public void onPlayerPaused() {
    // Pauses after a skip are not tracked.
    if (videoPlayer != null && !skipRequested) {
      vastData.trackPause(this.context);
    }
  }

  @Override
  public void onPlayerResumed() {
    // Resumes before the first start are not tracked.
    if (videoPlayer != null && playerState.isClicked()) {
      vastData.trackResume(this.context);
    }
  }

  @Override
  public void onFirstQuartile() {
    if (contentData != null) {
      vastData.trackFirstQuartile(this.context);
    }
  }

  @Override
  public void onMidPoint() {
    if (contentData != null) {
      vastData.trackMidPoint(this.context);
    }
  }

  @Override
  public void onThirdQuartile() {
    if (contentData != null) {
      vastData.trackThirdQuartile(this.context);
    }
  }

  @Override
  public void onDisplayTouched(boolean isUserClick) {
    // After a skip taps are ignored. On a visible end screen a tap only cancels its countdown. In
    // fullscreen, or when the end screen is allowed, a tap opens the click-through URL. Otherwise
    // "fullscreen" behavior shows the sound button for ratio at most 1.01 and expands for larger
    // ratios, and "click" opens the URL.
    if (!skipRequested) {

      if (adContentView != null && adContentView.endScreenIsVisible()) {

        adContentView.getEndScreen().removeCountdown();

        if (endScreenCountdownManager != null) {
          endScreenCountdownManager.release();
        }

      } else if (isFullscreen || isEndScreenAllowed()) {
        if (!TextUtils.isEmpty(contentData.getClickThroughUrl())) {
          // Playback is paused before the URL opens.
          requestPause();
          openUrl(contentData.getClickThroughUrl(), isUserClick, true);
        }
      } else {
        ConsoleLog.d(TAG, "displayPlayerDidTouch : " + isUserClick);
        if (contentData.getContentBehavior().getPlayerClick().equals("fullscreen")) {
          if (getVideoPlayer() != null && getVideoPlayer().getRatio() <= 1.01) {
            showSoundButton();
          } else {
            requestFullscreen();
          }
        } else if (contentData.getContentBehavior().getPlayerClick().equals("click")) {
          if (!TextUtils.isEmpty(contentData.getClickThroughUrl())) {
            requestPause();
            openUrl(contentData.getClickThroughUrl(), isUserClick, true);
          }
        }
      }
    }
  }

  @Override
  public void onSurfaceDestroyed() {
    // Not forwarded after a skip or without a listener.
    if (!skipRequested && listener != null) {
      listener.videoSurfaceDestroyed();
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height, float ratio) {
    // Update mediaFile with real video dimmensions
    getContentData().getMediaFile().width = (int) (width * ratio);
    // Both dimensions are scaled by ratio and truncated: 640×360 at ratio 1.5 becomes 960×540.
    getContentData().getMediaFile().height = (int) (height * ratio);
  }

  @Override
  public void onPlayerFinished() {

    // Complete is tracked once; the stop events go to the listener only inline, and the rest of
    // the end sequence goes through playerState.requestEnd.
    if (!isFinished) {
      ConsoleLog.v(TAG, "#" + this.contentId + " nativeVideoPlayerFinishPlaying");
      vastData.trackComplete(this.context);
      isFinished = true;
      RemoteLog.getInstance(this.activity.getApplicationContext()).sendEvent("complete", false);
      // Check if container is attached to a fullscreen view
      if (listener != null && !isFullscreen) {
        listener.videoWillStop();
        listener.videoDidStop();
      }
      playerState.requestEnd();
    }
  }

  @Override
  public void onProgress(long time) {

    if (videoPlayer != null) {
      // Seconds truncate, so 2500 ms gives 2. A progress event is tracked only when the whole
      // second changes; updates under 1000 ms send none, since elapsedSeconds starts at 0.
      int seconds = (int) time / 1000;

      if (elapsedSeconds != seconds) {  // change only in second
        elapsedSeconds = seconds;
        vastData.trackProgressEvent(this.context, time);
      }

      if (adContentView != null) {

        if (adContentView.getProgressBar() != null) {
          adContentView.getProgressBar().setProgressAnimating(time, videoPlayer.getDuration());
        }

        if (adContentView.getCallToActionButton() != null) {
          adContentView.getCallToActionButton().updateCountdown(time);
        }

        if (adContentView.getSoundButton() != null) {
          // The sound button's countdown stops updating once the end screen is allowed.
          if (!isEndScreenAllowed()) {
            adContentView.getSoundButton().updateCountdown(time);
          }
        }
      }


      // Countdown sound start: with a countdown of 5, the first update at 5000 ms or later unmutes
      // (not as a user action) and clears the pending flag; fullscreen skips this.
      if (soundStartPending
          && contentData.getContentBehavior().getSoundStart().mType.equals("countdown")
          && (contentData.getContentBehavior().getSoundStart().mCountdown <= (time / 1000))
          && !isFullscreen) {
        playerState.requestUnMute(false);
        soundStartPending = false;
      }
    }
  }

  ///////////////////////////////////////////
  // Backgound handling
  ///////////////////////////////////////////

  @Override
  public void prepareEndScreenBackground() {

    // A background is built only if none exists or the old one was recycled, and only when the
    // player supplies a current frame.
    if (adContentView != null
        && adContentView.getEndScreen() != null
        && adContentView.getMediaContainer() != null
        && (endScreenBackground == null || endScreenBackground.isRecycled())) {

      Bitmap bitmap = null;

      if (videoPlayer != null) {
        bitmap = videoPlayer.getCurrentFrame();
      }

      if (bitmap != null) {
        new BlurImage().execute(bitmap);
      }
    }
  }

  /**
   * doInBackground blurs on a worker thread, and onPostExecute stores the result in
   * endScreenBackground on the main thread.
   */
  private class BlurImage extends AsyncTask<Bitmap, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
      return blur(bitmaps);
    }

    @Override
    protected void onPostExecute(Bitmap blurredImage) {
      onBlurred(blurredImage);
    }

    protected Bitmap blur(Bitmap... bitmaps) {
      // A missing or null input yields null, which clears endScreenBackground.
      if (bitmaps != null && bitmaps.length > 0 && bitmaps[0] != null) {
        return ViewUtils.blur(bitmaps[0], 9);
      } else {
        return null;
      }
    }

    protected void onBlurred(Bitmap result) {
      super.onPostExecute(result);
      endScreenBackground = result;
    }
  }

  ///////////////////////////////////////////
  //  Others: touchs, impressions, complete...
  ///////////////////////////////////////////

  @Override
  public void onClick(View v) {

    // Clicks do nothing before the view and context exist; ids are resolved by resource name on
    // each click and tested in order.
    if (adContentView != null && context != null) {

      int viewId = v.getId();

      if (viewId == MelsadexRes.getResId(context, "id", "melsadex_close_button")) {

        requestSkip();

      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_sound_button")
          && adContentView.getSoundButton() != null
          && adContentView.getSoundButton().isVumeterType()) {

        // A vumeter-type sound button acts as a display tap; this test must come before the plain
        // sound-button branch, which matches the same id.
        onDisplayTouched(false);

      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_sound_button")) {

        // isSkipAllowed reports the mute state, so a muted player is unmuted and an unmuted one
        // muted; either way the pending countdown sound start is dropped.
        if (isSkipAllowed()) {
          playerState.requestUnMute(true);
          soundStartPending = false;
        } else {
          playerState.requestMute(true);
          soundStartPending = false;
        }

      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_call_to_action_button")) {
        if (!TextUtils.isEmpty(contentData.getClickThroughUrl())) {
          openUrl(contentData.getClickThroughUrl(), false, true);
        }
      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_credits")) {
        // Credits open with withExternalBrowser false, so openUrl tracks no click for them.
        openUrl(contentData.getContentComponents().getCredits().getLink(), false, false);
      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_end_screen_replay_btn")) {
        replay();
      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_end_screen_call_btn")) {
        if (!TextUtils.isEmpty(contentData.getClickThroughUrl())) {
          openUrl(contentData.getClickThroughUrl(), false, true);
        }
      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_play_ad_button")) {
        // The play button hides itself before playback is requested.
        v.setVisibility(View.GONE);
        playerState.requestPlay();
      } else if (viewId == MelsadexRes.getResId(context, "id", "melsadex_brand_logo_button")) {
        if (!TextUtils.isEmpty(contentData.getClickThroughUrl())) {
          openUrl(contentData.getClickThroughUrl(), false, true);
        }
      }
    }
  }

  @Override
  public void countdownEndScreenFinished() {
    // Closes the ad when the end-screen countdown ends.
    requestClose();
  }

  @Override
  protected void openUrl(@NonNull String url, boolean userAction, boolean withExternalBrowser) {
    super.openUrl(url, userAction, withExternalBrowser);

    // Click tracking happens only for external-browser opens.
    if (withExternalBrowser)
      vastData.trackClick(this.context);
  }

  public void showSoundButton() {
    // Unmutes as a user action, then shows the sound button switched away from mute type.
    playerState.requestUnMute(true);
    if (adContentView != null && adContentView.getSoundButton() != null) {
      adContentView.getSoundButton().setVisibility(View.VISIBLE);
      adContentView.getSoundButton().changeToMuteType(false);
    }
  }

  @Override
  protected void openBrowser(Context context, @NonNull String url) {
    // Opens the in-app browser activity with back, forward and refresh controls and the content
    // id; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
    Intent browserActivityIntent = new Intent(context, BrowserActivity.class);
    browserActivityIntent.putExtra("extra_url", url);
    browserActivityIntent.putExtra("open_show_back", true);
    browserActivityIntent.putExtra("open_show_forward", true);
    browserActivityIntent.putExtra("open_show_refresh", true);
    browserActivityIntent.putExtra("adcontent_id", this.contentId);
    browserActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(browserActivityIntent);
  }

  protected void replay() {

    // Needs a view and player and is refused once a close was requested. The end screen is hidden,
    // the start flag cleared so start is tracked again, views and counters reset, the end-screen
    // countdown dropped, and the player restarted. Then fullscreen unmutes, ratio at most 1.01
    // shows the sound button, and other ratios go fullscreen; the external listener and rewind
    // tracking come last.
    if (adContentView != null && videoPlayer != null && !closeRequested) {

      playerState.requestHideEndscreen();
      playerState.setClicked(false);

      adContentView.resetViews(true);
      adContentView.configure(contentData);

      startCountdown();

      elapsedSeconds = 0;
      playCount = 0;
      lastPosition = 0;

      if (endScreenCountdownManager != null) {
        endScreenCountdownManager.release();
        endScreenCountdownManager = null;
      }

      videoPlayer.restart();
      // The sound button is assumed present here.
      adContentView.getSoundButton().setMuted(videoPlayer.isMuted());
      isFinished = false;
      visibleFlag = true;

      if (isCloseAllowed()) {
        requestUnmute(true);
      } else if (getVideoPlayer() != null && getVideoPlayer().getRatio() <= 1.01) {
        showSoundButton();
      } else {
        requestFullscreen();
      }

      if (this.externalListener != null) {
        this.externalListener.onAdClosed();
      }
      vastData.trackRewind(this.context);
    }
  }

  public void showContainer() {
    // adListener is used without a null check; components stay hidden while the container shows.
    this.adListener.adRequestShowContainer();
    if (adContentView != null) {
      adContentView.hideComponents();
    }
  }

  protected final void startPlayback() {

    // Behavior is configured before state is applied; a "countdown" sound start arms
    // soundStartPending for onProgress.
    playerState.configureBehavior();
    playerState.applyState();

    if (contentData.getContentBehavior().getSoundStart().mType.equals("countdown")) {
      soundStartPending = true;
    }
  }

  public void setPlaybackControl(AdContent.PlaybackControl playbackControl) {
    this.playbackControl = playbackControl;
  }

  @Override
  public void handleEvent(String eventStr, String... params) {
    if (eventStr.equals("AdClickThru")) {
      // params[0] is a URL and params[1] a boolean string; with fewer than two params nothing
      // happens. Boolean.valueOf is true only for "true" in any case: false only tracks the click,
      // and true opens params[0] or, if empty, the content click-through, where openUrl tracks the
      // click.
      if (params.length >= 2) {
        Boolean shouldHandle = Boolean.valueOf(params[1]);
        if (!shouldHandle) {
          vastData.trackClick(this.context);
        } else {
          if (!TextUtils.isEmpty(params[0])) {
            openUrl(params[0], false, true);
          } else {
            if (contentData.getClickThroughUrl() != null) {
              openUrl(contentData.getClickThroughUrl(), false, true);
            }
          }
        }
      }
    } else if (eventStr.equals("AdSkipped")) {

    } else if (eventStr.equals("AdVolumeChange")) {
      // Volume changes from the creative only resync the sound button's mute state.
      if (adContentView != null && adContentView.getSoundButton() != null && videoPlayer != null) {
        adContentView.getSoundButton().setMuted(videoPlayer.isMuted());
      }
    }
  }

  ////////////////////////////
  // BRAND LOGO
  ///////////////////////////

  @Override
  public void onSuccess(Bitmap bitmap) {
    // Stored even when no view exists yet, so setView can apply it later; the view update is
    // posted to the main-looper handler.
    brandLogoBitmap = bitmap;
    if (brandLogoBitmap != null && adContentView != null && adContentView.getBrandLogo() != null) {
      this.handler.post(new Runnable() {
        @Override
        public void run() {
          adContentView.getBrandLogo().setImage(brandLogoBitmap, true);
        }
      });
    }
  }

  @Override
  public void onFailure(Exception exception) {
    ConsoleLog.w(TAG, "Unable to download brand logo, e: " + Log.getStackTraceString(exception));

    // On failure the brand logo is hidden on the main thread.
    if (adContentView != null && adContentView.getBrandLogo() != null) {
      this.handler.post(new Runnable() {
        @Override
        public void run() {
          adContentView.getBrandLogo().setVisibility(View.GONE);
        }
      });
    }
  }

}
