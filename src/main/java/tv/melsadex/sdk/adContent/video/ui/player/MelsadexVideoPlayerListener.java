/*
 * Every method has an empty default, so a listener overrides only what it needs. The player-facing
 * defaults forward to the names listeners use, so a player calling onPlayerComplete reaches
 * onPlayerFinished and then onPlayerCompleted. Overriding a player-facing method replaces that
 * forwarding, so the name it hands on to no longer fires unless the override calls it.
 */
package tv.melsadex.sdk.adContent.video.ui.player;

/**
 * Player events. The players call the first group; VideoAdContent and the fullscreen activities
 * override the names they know, and the defaults hand each player event on to the names the
 * other listeners use.
 */
public interface MelsadexVideoPlayerListener {

    // called by the players

    default void onPlayerPrepared() {
        // Forwards so listeners that override onPlayerLoaded learn the media is prepared.
        onPlayerLoaded();
    }

    default void onImpression() {
        onPlayerImpression();
    }

    default void onMidpoint() {
        onMidPoint();
    }

    /**
     * Both listener names fire, finished before completed.
     */
    default void onPlayerComplete() {
        onPlayerFinished();
        onPlayerCompleted();
    }

    default void onPlayerProgress(long position) {
        // The position is passed unchanged, in milliseconds as the players report it.
        onProgress(position);
    }

    default void onPlayerTouch(boolean background) {
        // The flag passes as it is.
        onDisplayTouched(background);
    }

    default void onVpaidEvent(String type, String[] params) {
        // The array becomes the varargs of handleEvent.
        handleEvent(type, params);
    }

    default void onPlayerViewAttached() {
    }

    default void onPlayerError(Exception e) {
    }

    default void onPlayerStarted() {
    }

    default void onPlayerPaused() {
    }

    default void onPlayerResumed() {
    }

    default void onFirstQuartile() {
    }

    default void onThirdQuartile() {
    }

    default void onSurfaceDestroyed() {
    }

    default void onVideoSizeChanged(int width, int height, float pixelRatio) {
    }

    default void prepareEndScreenBackground() {
    }

    // names the listeners override

    default void onPlayerLoaded() {
    }

    default void onPlayerImpression() {
    }

    default void onMidPoint() {
    }

    default void onPlayerFinished() {
    }

    default void onPlayerCompleted() {
    }

    default void onProgress(long position) {
    }

    default void onDisplayTouched(boolean isUserClick) {
    }

    default void handleEvent(String event, String... params) {
    }

    default void onMuteChanged(boolean isMuted) {
    }

    default void onPlayerBuffering() {
    }

    default void onVideoInfoChanged(int bitrate, int width, float mbps) {
    }

    default void onPlayerStopped() {
    }

    default void onPlayerReleased() {
    }

    default void onUrlClicked(String url, String... title) {
    }

    default void onSponsoredByClicked() {
    }
}
