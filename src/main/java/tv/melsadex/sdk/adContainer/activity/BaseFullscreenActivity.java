/*
 * Shows a video ad full screen, on top of the VideoAdContent looked up in AdContentRegistry by the
 * "adcontent_id" intent extra. onCreate applies window features in two passes around
 * super.onCreate, using a FullscreenMode that the subclass picks in configureFullscreenMode. The
 * activity lifecycle drives playback: it resumes on resume and pauses on pause. onDestroy and the
 * player callbacks use adContent, videoPlayer and adContentView, so subclasses must assign all
 * three while the activity is being created. A player error, playback completion, a "collapse" ad
 * action or a dismissal ends the activity through finish.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContent.AdContentRegistry;
import tv.melsadex.sdk.adContent.ExternalAdContentListener;
import tv.melsadex.sdk.adContent.video.VideoAdContent;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayer;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayerListener;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.adContent.views.componentView.SoundButtonView;
import tv.melsadex.utils.MelsadexRes;

public abstract class BaseFullscreenActivity extends Activity implements ExternalAdContentListener, MelsadexVideoPlayerListener {
  public static final String logTag = BaseFullscreenActivity.class.getSimpleName();
  protected VideoAdContent adContent;
  protected AdContentView adContentView;
  protected MelsadexVideoPlayer videoPlayer;
  /**
   * System UI flags set on the decor view in FULL mode and again on every resume; they stay 0
   * unless configureFullscreenMode sets them.
   */
  protected int uiVisibilityFlags;
  /**
   * Stays null until the first applyWindowFeatures call, which asks configureFullscreenMode to
   * choose it.
   */
  protected FullscreenMode fullscreenMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A missing extra yields 0, which is then looked up like any other id.
    Integer adContentId = getIntent().getIntExtra("adcontent_id", 0);

    // The instanceof test is false both for a null entry and for non-video content, and either way
    // adContent stays null.
    if (AdContentRegistry.get(adContentId) instanceof VideoAdContent) {
      adContent = (VideoAdContent) AdContentRegistry.get(adContentId);
    }

    if (adContent == null) {
      // The exception is only printed, not thrown; the activity finishes, though creation still
      // carries on with a null adContent.
      new NullPointerException("Unable to get AdContent from Registry : null AdContent #" + Integer.toString(adContentId)).printStackTrace();
      finish();
    }

    // Window features can only be requested before content is set, so this first pass runs before
    // super.onCreate and the flag pass runs after it.
    applyWindowFeatures(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // The action bar is requested and then hidden at once, so the ad keeps the whole window.
      getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
      if (getActionBar() != null) {
        getActionBar().hide();
      }
    }
    super.onCreate(savedInstanceState);
    applyWindowFeatures(false);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // The ad content is told it is shown once creation has finished, before the superclass
    // post-create step.
    if (adContent != null) {
      adContent.onAdShown();
    }
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().getDecorView().setSystemUiVisibility(uiVisibilityFlags);
    }
    // Resumes only when not already playing; onPause mirrors this by pausing only when playing.
    if (!adContent.isPlaying()) {
      adContent.requestResumeDefault();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (adContent.isPlaying()) {
      adContent.requestPause();
    }
  }

  @Override
  public void onDestroy() {
    // The external listener is cleared first so no ad callbacks reach a dying activity; dismissing
    // is reported before the view is cleaned, dismissed only after.
    if (adContent != null) {
      adContent.setExternalListener(null);
      adContent.onFullscreenDismissing();
      videoPlayer.removePlayerListener(this);
      adContentView.cleanView();
      adContent.onFullscreenDismissed();
    }
    super.onDestroy();
  }

  protected void setupFullscreenControls() {
    // close button
    adContentView.getCloseButton().setVisibility(View.GONE);
    final ImageButton closeButton = (ImageButton) adContentView.findViewById(MelsadexRes.getResId(this, "id", "melsadex_close_button_fullScreen"));

    if (closeButton != null) {
      closeButton.setVisibility(View.VISIBLE);
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

    adContentView.getSoundButton().setVisibility(View.GONE);
    final SoundButtonView soundButton = (SoundButtonView) adContentView.findViewById(MelsadexRes.getResId(this, "id", "melsadex_sound_button_fullScreen"));

    if (soundButton != null) {
      soundButton.setVisibility(View.VISIBLE);
      // The countdown is cleared to zero in fullscreen.
      soundButton.updateCountdown(0L);
      // The initial icon mirrors the content's current mute state; each click then flips both the
      // content and the icon together.
      if (adContent.isMuted()) {
        soundButton.setMuted(true);
      } else {
        soundButton.setMuted(false);
      }
      soundButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (adContent.isMuted()) {
            adContent.requestUnmute(true);
            soundButton.setMuted(false);
          } else {
            adContent.requestMute(true);
            soundButton.setMuted(true);
          }
        }
      });
    }
  }

  protected enum FullscreenMode {
    // Full mode : the activity content occupies the full screen
    FULL,
    // Status only mode: the title is removed and the status bar is hidden through window flags
    STATUS_ONLY,
    // No mode: the window is left unchanged
    NONE
  }

  /**
   * With requested true (before super.onCreate) only STATUS_ONLY acts, removing the title. With
   * false (after) STATUS_ONLY sets FLAG_FULLSCREEN, FULL applies uiVisibilityFlags on API 16+, and
   * NONE leaves the window unchanged.
   */
  private void applyWindowFeatures(boolean requested) {
    if (fullscreenMode == null) {
      configureFullscreenMode();
    }

    if (requested) {
      switch (fullscreenMode) {
      case STATUS_ONLY:
        if (Build.VERSION.SDK_INT >= 11) {
          requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        break;
      }
    }
    else {
      switch (fullscreenMode) {
        case STATUS_ONLY:
          if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
          break;
        case FULL:
          if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().setSystemUiVisibility(uiVisibilityFlags);
          }
          break;
        case NONE:
        default:
          break;
      }
    }
  }

  /**
   * Must assign a non-null fullscreenMode, because a switch on a null enum throws
   * NullPointerException; it may also set uiVisibilityFlags.
   */
  protected abstract void configureFullscreenMode();

  @Override
  public void onPlayerPrepared() {
    // Let subclasses implement their own logic
  }

  @Override
  public void onPlayerStarted() {
    // Let subclasses implement their own logic
  }

  @Override
  public void onPlayerError(Exception e) {
    // Any player failure ends the fullscreen view.
    ConsoleLog.i(logTag, "Fullscreen activity finished: unable to play video, player issue: " + e.getMessage());
    finish();
  }

  @Override
  public void onPlayerPaused() {

  }

  @Override
  public void onPlayerResumed() {

  }

  @Override
  public void onMuteChanged(boolean isMuted) {

  }

  @Override
  public void onPlayerBuffering() {

  }

  @Override
  public void onPlayerCompleted() {
    // Reaching the end of the video closes the activity.
    finish();
  }

  @Override
  public void onPlayerProgress(long progress) {

  }

  @Override
  public void onVideoInfoChanged(int bitrate, int width, float mbps) {

  }

  @Override
  public void onFirstQuartile() {
    // Safe for all children : do nothing
  }

  @Override
  public void onMidpoint() {
    // Safe for all children : do nothing
  }

  @Override
  public void onThirdQuartile() {
    // Safe for all children : do nothing
  }

  @Override
  public void onPlayerStopped() {
    // Safe for all children : do nothing
  }

  @Override
  public void onPlayerReleased() {
    // Safe for all children : do nothing
  }

  @Override
  public void onAdAction(String s) {
    ConsoleLog.d(logTag, "doOnEnd : " + s);
    // Only the "collapse" action closes the activity; any other action is just logged.
    if (s.equals("collapse")) {
      finish();
    }
  }

  @Override
  public void onAdDismissed() {
    // The player listener is dropped before finishing so no further playback events arrive while
    // the activity closes.
    videoPlayer.removePlayerListener(this);
    finish();
  }

  @Override
  public void onAdClosed() {
    // After the ad reports closed, the fullscreen close and sound buttons are set up again.
    setupFullscreenControls();
  }
}
