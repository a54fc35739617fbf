package tv.melsadex.sdk.adContent.video.ui.player;

import android.content.Context;
import android.support.annotation.Nullable;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContent.video.ui.player.nativePlayer.NativeVideoPlayer;

/**
 * Builds the player of a non-VPAID media file (VPAID creatives get a VPAIDPlayer from the content).
 */
public class MelsadexVideoPlayerFactory {

    /**
     * @return the player, or null when the media file cannot be played (the content then reports a
     * player error)
     */
    @Nullable
    public static MelsadexVideoPlayer createPlayer(Context context, MediaFile mediaFile, MelsadexVideoPlayerListener listener, boolean isLoadingOnly) {
        if (mediaFile == null || mediaFile.mediaFileURL == null) {
            ConsoleLog.w("MelsadexVideoPlayerFactory", "No media file URL, no player");
            return null;
        }
        return new NativeVideoPlayer(context, mediaFile, listener);
    }
}
