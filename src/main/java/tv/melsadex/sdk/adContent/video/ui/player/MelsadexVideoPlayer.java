package tv.melsadex.sdk.adContent.video.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

/**
 * A video ad player: VPAIDPlayer (JavaScript creatives) or the native player that
 * MelsadexVideoPlayerFactory builds. The content calls setAutoStart, init, preLoad (no view yet),
 * setSoundVolume, then attach once it has a view; the player reports to its listeners.
 */
public interface MelsadexVideoPlayer {

    void init();

    /**
     * Puts the player's view in the container's melsadex_VideoContainerFrameLayout, taking it out
     * of its previous parent.
     */
    void attach(Context context, ViewGroup container);

    void preLoad();

    void start();

    void pause();

    void restart();

    void rewind();

    void mute();

    void unMute(int fadeDuration);

    void setSoundVolume(float volume);

    void release();

    boolean isReleased();

    boolean isPlaying();

    boolean isAutoPlay();

    boolean isMuted();

    /**
     * @return the duration in milliseconds
     */
    long getDuration();

    void setAutoStart(boolean autoStart);

    /**
     * @return width divided by height
     */
    float getRatio();

    void onGoInFullscreen();

    void onComeBackFromFullscreen();

    void addPlayerListener(MelsadexVideoPlayerListener listener);

    void removePlayerListener(MelsadexVideoPlayerListener listener);

    Bitmap getCurrentFrame();
}
