/*
 * Concrete fullscreen video activity. It reads the "fullscreen_type" extra (default 1) and
 * rewrites it to 3 for VAST creatives. Only type 3 builds a SimpleAdContentView, attaches it to
 * the VideoAdContent and its shared player, and listens to both. configureFullscreenMode runs
 * inside the base onCreate, so fullscreenType must be read before super.onCreate. The chosen mode
 * is STATUS_ONLY for type 1 or API 18 and lower, and immersive FULL otherwise. For
 * FullscreenAdContent, finish adds an exit animation, and a portrait/landscape change swaps
 * between its background drawable and black.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContent.AdContentRegistry;
import tv.melsadex.sdk.adContent.FullscreenAdContent;
import tv.melsadex.sdk.adContent.video.VideoAdContent;
import tv.melsadex.sdk.adContent.views.SimpleAdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration.ActivityTransition;
import tv.melsadex.sdk.util.ViewUtils;
import tv.melsadex.utils.MelsadexRes;

public class FullscreenActivity extends BaseFullscreenActivity {

  public static String logTag2 = FullscreenActivity.class.getSimpleName();
  public static String extraFullscreenType = "fullscreen_type";

  /**
   * Holds the values 0, 1 and 3; configureFullscreenMode, onConfigurationChanged and the player
   * callbacks all branch on it.
   */
  private int fullscreenType;
  /**
   * Kept so a return to portrait can reapply the background; it is only set through
   * applyBackgroundDrawable.
   */
  private Drawable backgroundDrawable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    Intent intent = getIntent();

    Integer adContentId = intent.getIntExtra("adcontent_id", 0);

    if (AdContentRegistry.get(adContentId) instanceof VideoAdContent) {
      adContent = (VideoAdContent) AdContentRegistry.get(adContentId);
    }

    if (adContent == null) {
      new NullPointerException("Unable to get AdContent from Registry : null AdContent #" + Integer.toString(adContentId)).printStackTrace();
      // The base class finds no content either and finishes the activity.
      super.onCreate(savedInstanceState);
      return;
    }

    // Must be read before super.onCreate, because the base onCreate calls configureFullscreenMode,
    // which reads this field.
    fullscreenType = intent.getIntExtra(extraFullscreenType, 1);

    // Entering transition applied for inline content
    if (fullscreenType == 1) {
      switch (adContent.getConfiguration().activityTransition) {
        case ActivityTransition.SLIDE_HORIZONTAL:
          overridePendingTransition(MelsadexRes.getResId(this, "anim", "slide_right_to_left"), MelsadexRes.getResId(this, "anim", "hold"));
          break;
        case ActivityTransition.FADE:
          overridePendingTransition(MelsadexRes.getResId(this, "anim", "fade_in_fast"), MelsadexRes.getResId(this, "anim", "hold_fast"));
          break;
        default:
          overridePendingTransition(MelsadexRes.getResId(this, "anim", "slide_bottom_to_top"), MelsadexRes.getResId(this, "anim", "hold"));
          break;
      }
    }

    // Type 1 with a VAST creative becomes 3, and case 1 falls through to case 3's break. Types 0
    // and unknown values call finish, but creation still continues.
    switch (fullscreenType) {
      case 0:
          ConsoleLog.e(logTag2, "Banner not implemented yet");
          finish();
          break;
      case 1:
        if (adContent.getContentData().getCreativeDataType() == AdContentData.CreativeDataType.CreativeDataVast) {
          fullscreenType = 3;
        }
      case 3:
        break;
      default:
        ConsoleLog.e(logTag2, "Wrong fullscreen type passed");
        new ExceptionInInitializerError("Wrong fullscreen type passed to " + logTag2).printStackTrace();
        finish();
        break;
    }

    super.onCreate(savedInstanceState);

    // Only type 3 builds the view. Type 0 just logs, and any other value, including a 1 that was
    // not rewritten, reaches the default branch and throws.
    switch (fullscreenType) {
      case 0:
        // not implemented yet;
        ConsoleLog.e(logTag2, "Banner not implemented yet");
        break;
      case 3:
        setupFullscreenView();
        // If we are running on KitKat...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          final View decorView = getWindow().getDecorView();
          // ... register a system UI visibility listener
          decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
              // Register if the status bar is visible
              if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // when the status bar is visible reset the fullscreen flags
                decorView.setSystemUiVisibility(uiVisibilityFlags);
              }
            }
          });
        }
        break;
      default:
        ConsoleLog.e(logTag2, "Wrong fullscreen type passed");
        throw new ExceptionInInitializerError("Wrong fullscreen type passed to " + logTag2);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (adContent != null) {
      adContent.onHostResumed();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (adContent != null) {
      adContent.onHostPaused();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    int orientation = newConfig.orientation;

    // Type 1 ignores rotation. Otherwise portrait reapplies the cached background drawable when
    // one exists, and landscape paints the view black.
    if (fullscreenType != 1) {
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        if (backgroundDrawable != null) {
          applyBackgroundDrawable();
        }
      } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        adContentView.setBackgroundColor(Color.BLACK);
      }
    }
  }

  @Override
  public void finish() {
    super.finish();

    // Only FullscreenAdContent gets a custom exit: SLIDE_HORIZONTAL slides out to the right, FADE
    // fades out, and anything else slides down.
    if (adContent instanceof FullscreenAdContent) {
      switch (adContent.getConfiguration().activityTransition) {
        case ActivityTransition.SLIDE_HORIZONTAL:
          overridePendingTransition(MelsadexRes.getResId(this, "anim", "hold"), MelsadexRes.getResId(this, "anim", "slide_left_to_right"));
          break;
        case ActivityTransition.FADE:
          overridePendingTransition(MelsadexRes.getResId(this, "anim", "hold"), MelsadexRes.getResId(this, "anim", "fade_out"));
          break;
        default:
          overridePendingTransition(MelsadexRes.getResId(this, "anim", "hold"), MelsadexRes.getResId(this, "anim", "slide_top_to_bottom"));
          break;
      }
    }
  }

  private void setupFullscreenView() {
    // Setup common view
    adContentView = new SimpleAdContentView(this);
    // The view is set as content and handed to adContent before the player listener is added, so
    // the base callbacks and onDestroy's listener removal refer to this view and player.
    adContentView.setFullScreenViewHierarchy();
    adContentView.setBackgroundColor(Color.BLACK);
    setContentView(adContentView);
    videoPlayer = adContent.getVideoPlayer();

    if (adContent instanceof FullscreenAdContent) {
      applyBackgroundDrawable();
    }

    adContent.setView(adContentView);
    adContent.setExternalListener(FullscreenActivity.this);
    videoPlayer.addPlayerListener(FullscreenActivity.this);
    if (adContent instanceof VideoAdContent) {
      // Muted content is unmuted when it enters this fullscreen view.
      if (((VideoAdContent) adContent).isMuted()) {
        adContent.requestUnmute(true);
      }
    }

    adContentView.configure(adContent.getContentData());
    adContentView.setControlVisibility(View.VISIBLE);

    // FullscreenAdContent is not resumed here; other content is resumed only if not already
    // playing.
    if (!(adContent instanceof FullscreenAdContent) && !adContent.isPlaying()) {
      adContent.requestResume(true);
    }

    setupFullscreenControls();
  }

  @Override
  protected void configureFullscreenMode() {
    // For example, type 3 on API 19 gets FULL with the immersive-sticky flag added, while type 1
    // on any API, or any type on API 18, gets STATUS_ONLY.
    if (fullscreenType == 1 || Build.VERSION.SDK_INT <= 18) {
      fullscreenMode = FullscreenMode.STATUS_ONLY;
    } else {
      fullscreenMode = FullscreenMode.FULL;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        uiVisibilityFlags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          uiVisibilityFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
      }
    }
  }

  private void applyBackgroundDrawable() {
    // The cast assumes FullscreenAdContent; setupFullscreenView checks this first, and
    // onConfigurationChanged only calls here once a drawable has been cached.
    backgroundDrawable = ((FullscreenAdContent) adContent).getDrawable();
    if (backgroundDrawable != null) {
      ViewUtils.setBackgroundCompat(adContentView, backgroundDrawable);
    }
  }

  @Override
  public void onPlayerCompleted() {
    // Overrides the base close-on-complete: type 3 only stops listening to the player and leaves
    // the activity open.
    if (fullscreenType == 3) {
      videoPlayer.removePlayerListener(this);
    }
  }

  @Override
  public void onUrlClicked(String url, String... title) {
    //do nothing
  }

  @Override
  public void onSponsoredByClicked() {
  }

  @Override
  public void onAdDismissed() {
    // Only type 3 uses the base handling, which removes the player listener and finishes.
    if (fullscreenType == 3) {
      super.onAdDismissed();
    }
  }
}
