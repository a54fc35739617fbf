/*
 * Plays a media file through MediaPlayer onto a TextureView. preLoad creates the MediaPlayer and
 * prepares it asynchronously; a start before preparation is remembered in startRequested and
 * replayed by onPrepared, and attach may come before or after, the surface being handed over
 * whenever the TextureView has one. While playing, progressRunnable polls the position every 250
 * ms on the main looper and onProgress turns it into quartile and end-screen events; completion,
 * errors, size changes and surface loss also go to the listeners. release stops playback, frees
 * the player and drops every listener.
 */
package tv.melsadex.sdk.adContent.video.ui.player.nativePlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayer;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayerListener;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.utils.MelsadexRes;

/**
 * Plays a video media file with android.media.MediaPlayer, rendered on a TextureView put in the
 * ad view's video container. The media is prepared before any view exists; the surface is handed
 * over whenever the TextureView gets one.
 */
public class NativeVideoPlayer implements MelsadexVideoPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener {

    public static final String LOG_TAG = "NativeVideoPlayer";
    /**
     * Poll period in milliseconds; it also sets the end-screen lead of two periods, 500 ms.
     */
    private static final int PROGRESS_INTERVAL = 250;

    protected final Context context;
    protected final MediaFile mediaFile;
    /**
     * Copy-on-write lets a listener add or remove listeners while an event is being dispatched
     * without breaking the loop.
     */
    protected final CopyOnWriteArrayList<MelsadexVideoPlayerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Runs progressRunnable on the main thread.
     */
    protected final Handler handler;
    @Nullable
    protected MediaPlayer mediaPlayer;
    @Nullable
    protected TextureView textureView;
    @Nullable
    protected ViewGroup container;
    @Nullable
    private Surface surface;

    protected boolean prepared;
    protected boolean released;
    /**
     * A start asked for before preparation; onPrepared replays it once and pause clears it.
     */
    protected boolean startRequested;
    /**
     * False until the first start, which reports impression and started; later starts report
     * resumed.
     */
    protected boolean started;
    /**
     * Playback starts silent; volume keeps the chosen level while muted.
     */
    protected boolean muted = true;
    protected float volume = 1f;
    /**
     * Width over height, 0 while unknown.
     */
    protected float ratio;
    /**
     * Quartiles already reported (0 to 3), and whether the end screen background was asked for.
     */
    protected int quartiles;
    protected boolean endPrepared;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain ends by itself once playback stops; pause, completion and errors also
            // remove it.
            if (isPlaying()) {
                onProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public NativeVideoPlayer(Context context, @NonNull MediaFile mediaFile, MelsadexVideoPlayerListener playerListener) {
        this.context = context;
        this.mediaFile = mediaFile;
        this.listeners.add(playerListener);
        this.handler = new Handler(context.getMainLooper());
        // Declared dimensions give a first ratio, e.g. 1280x720 gives about 1.78, replaced by
        // onVideoSizeChanged once the real size is known.
        if (mediaFile.width > 0 && mediaFile.height > 0) {
            ratio = (float) mediaFile.width / mediaFile.height;
        }
    }

    @Override
    public void init() {
        // Resets the playback flags but leaves mediaPlayer, startRequested and the view as they
        // are.
        prepared = false;
        released = false;
        started = false;
        quartiles = 0;
        endPrepared = false;
    }

    @Override
    public void preLoad() {
        ConsoleLog.d(LOG_TAG, "preLoad " + mediaFile.mediaFileURL);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            // Goes through backendUrl so the backend setting redirects media files too.
            mediaPlayer.setDataSource(context, Uri.parse(NetworkClient.backendUrl(mediaFile.mediaFileURL)));
            // Returns at once; onPrepared or onError follows.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ConsoleLog.e(LOG_TAG, "Unable to load the media file", e);
            for (MelsadexVideoPlayerListener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    @Override
    public void attach(Context context, ViewGroup container) {
        ConsoleLog.d(LOG_TAG, "attach");
        this.container = container;
        // The video frame's id is looked up by name at runtime, so any container holding that
        // frame works.
        ViewGroup videoContainer = container == null ? null : (ViewGroup) container.findViewById(MelsadexRes.getResId(this.context, "id", "melsadex_VideoContainerFrameLayout"));
        if (videoContainer == null) {
            new NullPointerException("No video container to attach the player to").printStackTrace();
            return;
        }
        // One TextureView is created and reused on every attach, e.g. moving into fullscreen and
        // back.
        if (textureView == null) {
            textureView = new TextureView(this.context);
            textureView.setSurfaceTextureListener(this);
            textureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (MelsadexVideoPlayerListener listener : listeners) {
                        listener.onPlayerTouch(false);
                    }
                }
            });
        }
        // A view can have only one parent, and addView throws if it already has one.
        if (textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        videoContainer.addView(textureView, lp);
        // A TextureView that kept its surface while moved does not call onSurfaceTextureAvailable
        // again, so the surface is handed over here.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
        // A ratio of 0 is unknown and leaves the container's ratio unchanged.
        if (ratio != 0 && container instanceof AdContentView) {
            ((AdContentView) container).setRatio(ratio);
        }
        for (MelsadexVideoPlayerListener listener : listeners) {
            listener.onPlayerViewAttached();
        }
    }

    @Override
    public void start() {
        // Does nothing before preLoad or after release.
        if (mediaPlayer == null || released) {
            return;
        }
        // Deferred: onPrepared calls start again.
        if (!prepared) {
            startRequested = true;
            return;
        }
        // Avoids a second started or resumed event while already playing.
        if (mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        for (MelsadexVideoPlayerListener listener : listeners) {
            // started is set only after the loop, so every listener gets the same events.
            if (!started) {
                listener.onImpression();
                listener.onPlayerStarted();
            } else {
                listener.onPlayerResumed();
            }
        }
        started = true;
        // Removing first keeps a single polling chain running.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    @Override
    public void pause() {
        // Cleared even when nothing is playing, so a pause before preparation cancels the pending
        // start.
        startRequested = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressRunnable);
            for (MelsadexVideoPlayerListener listener : listeners) {
                listener.onPlayerPaused();
            }
        }
    }

    @Override
    public void restart() {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            // Resetting these makes the replay report impression, started, quartiles and end
            // screen again.
            started = false;
            quartiles = 0;
            endPrepared = false;
            start();
        }
    }

    @Override
    public void rewind() {
        if (prepared && mediaPlayer != null) {
            // Only seeks; no event state is reset and playing or paused stays as it was.
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    public void mute() {
        muted = true;
        applyVolume();
    }

    @Override
    public void unMute(int fadeDuration) {
        muted = false;
        applyVolume();
    }

    @Override
    public void setSoundVolume(float volume) {
        this.volume = volume;
        // A positive volume unmutes and 0 or less mutes, the value being kept either way; e.g. 0.5
        // gives setVolume(0.5, 0.5).
        if (volume > 0) {
            unMute(0);
        } else {
            mute();
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null && !released) {
            // Mute sets level 0 without touching volume, so unMute returns to the stored level;
            // onPrepared calls this too so settings made earlier apply.
            float level = muted ? 0f : volume;
            mediaPlayer.setVolume(level, level);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressRunnable);
        // start and applyVolume check this flag, so later calls become no-ops.
        released = true;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null && textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        // No events follow release; listeners added later are kept but the player no longer plays.
        listeners.clear();
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public boolean isPlaying() {
        // False before preparation and after release.
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isAutoPlay() {
        // the content drives start and pause through its player state
        return false;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public long getDuration() {
        // 0 until prepared; a non-positive duration turns off the quartile and end-screen checks.
        return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        // see isAutoPlay
    }

    @Override
    public float getRatio() {
        return ratio;
    }

    @Override
    public void onGoInFullscreen() {
    }

    @Override
    public void onComeBackFromFullscreen() {
    }

    @Override
    public void addPlayerListener(MelsadexVideoPlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlayerListener(MelsadexVideoPlayerListener listener) {
        listeners.remove(listener);
    }

    @Nullable
    @Override
    public Bitmap getCurrentFrame() {
        return textureView != null && textureView.isAvailable() ? textureView.getBitmap() : null;
    }

    /**
     * Progress in milliseconds: quartiles, then the end screen background just before the end.
     */
    protected void onProgress(long position) {
        long duration = getDuration();
        for (MelsadexVideoPlayerListener listener : listeners) {
            listener.onPlayerProgress(position);
        }
        // A loop rather than an if, because one poll can pass several thresholds; thresholds
        // multiply before dividing. Example: duration 20000 gives 5000, 10000 and 15000, and a
        // first poll at 10100 fires first quartile then midpoint.
        while (duration > 0 && quartiles < 3 && position >= duration * (quartiles + 1) / 4) {
            quartiles++;
            for (MelsadexVideoPlayerListener listener : listeners) {
                if (quartiles == 1) {
                    listener.onFirstQuartile();
                } else if (quartiles == 2) {
                    listener.onMidpoint();
                } else {
                    listener.onThirdQuartile();
                }
            }
        }
        // Fires once per playthrough, 500 ms before the end: for duration 20000 at position 19500
        // or later.
        if (duration > 0 && !endPrepared && position >= duration - 2 * PROGRESS_INTERVAL) {
            endPrepared = true;
            for (MelsadexVideoPlayerListener listener : listeners) {
                listener.prepareEndScreenBackground();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ConsoleLog.d(LOG_TAG, "onPrepared");
        prepared = true;
        applyVolume();
        for (MelsadexVideoPlayerListener listener : listeners) {
            listener.onPlayerPrepared();
        }
        // Cleared before calling start so the deferred start is not recorded again.
        if (startRequested) {
            startRequested = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressRunnable);
        // A last progress at the full duration fires any quartile or end-screen event the 250 ms
        // polling missed before completion is reported.
        onProgress(getDuration());
        for (MelsadexVideoPlayerListener listener : listeners) {
            listener.onPlayerComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ConsoleLog.w(LOG_TAG, "onError " + what + "/" + extra);
        handler.removeCallbacks(progressRunnable);
        for (MelsadexVideoPlayerListener listener : listeners) {
            listener.onPlayerError(new Exception("MediaPlayer error " + what + "/" + extra));
        }
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width > 0 && height > 0) {
            ratio = (float) width / height;
            for (MelsadexVideoPlayerListener listener : listeners) {
                // The pixel ratio is always passed as 1.
                listener.onVideoSizeChanged(width, height, 1f);
            }
            if (container instanceof AdContentView) {
                ((AdContentView) container).setRatio(ratio);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Without a MediaPlayer the surface is not kept, and playback gets one only when a later
        // attach or surface event hands it over.
        if (mediaPlayer != null) {
            Surface previous = surface;
            // The new surface is set before the old one is released, so the player never holds a
            // released surface.
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            if (previous != null) {
                previous.release();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        for (MelsadexVideoPlayerListener listener : listeners) {
            listener.onSurfaceDestroyed();
        }
        // Returning true lets the TextureView release its SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
