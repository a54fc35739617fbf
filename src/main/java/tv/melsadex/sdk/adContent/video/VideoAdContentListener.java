/*
 * Callbacks through which VideoAdContent reports playback start, pause, resume and stop,
 * fullscreen entry and exit, mute changes and surface loss.
 */
package tv.melsadex.sdk.adContent.video;

public interface VideoAdContentListener {
  void videoWillStop();

  void videoDidStop();

  void videoDidPause();

  void videoDidResume();

  void videoDidStart();

  void videoWillEnterFullscreen();

  void videoDidEnterFullscreen();

  void videoWillDismissFullscreen();

  void videoDidDismissFullscreen(boolean didUserTapSkip);

  void videoDidUnmute();

  void videoDidMute();

  void videoSurfaceDestroyed();
}
