/*
 * Holds the behavior strings of an ad, each starting at its default and replaced by the matching
 * field of a parsed JsonAdBehavior when that field is non-null. The getters return the stored
 * values; only launch and video start can be changed afterwards, through their setters.
 */
package tv.melsadex.adserver.adData.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tv.melsadex.adserver.adData.setting.behaviors.SoundStart;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdBehavior;

/**
 * How the ad behaves (launch, video start and pause, sound, click, end), from the "behaviors"
 * settings of the ad response. A behavior the response leaves out takes its default value.
 */
public class ContentBehaviors {

    public static final String DEFAULT_LAUNCH = "threshold";
    public static final String DEFAULT_VIDEO_START = "threshold";
    public static final String DEFAULT_VIDEO_PAUSE = "threshold";
    public static final String DEFAULT_SOUND_MUTE = "threshold";
    public static final String DEFAULT_PLAYER_CLICK = "fullscreen";
    public static final String DEFAULT_END = "endscreen";
    public static final String DEFAULT_SOUND_START = "mute";

    @NonNull
    private String mLaunch = DEFAULT_LAUNCH;
    @NonNull
    private String mVideoStart = DEFAULT_VIDEO_START;
    @NonNull
    private String mVideoPause = DEFAULT_VIDEO_PAUSE;
    @NonNull
    private String mSoundMute = DEFAULT_SOUND_MUTE;
    @NonNull
    private String mPlayerClick = DEFAULT_PLAYER_CLICK;
    @NonNull
    private String mEnd = DEFAULT_END;
    /**
     * The sound start object is created eagerly, so getSoundStart never returns null even when the
     * response has no sound start.
     */
    @NonNull
    private SoundStart mSoundStart = new SoundStart(DEFAULT_SOUND_START, 0);

    /**
     * A null behavior keeps every default; otherwise each field is replaced on its own, so a
     * response that gives only an end value changes mEnd and leaves the other six defaults in
     * place.
     */
    public ContentBehaviors(@Nullable JsonAdBehavior behavior) {
        if (behavior != null) {
            mLaunch = valueOr(behavior.mLaunch, mLaunch);
            mVideoStart = valueOr(behavior.mVideoStart, mVideoStart);
            mVideoPause = valueOr(behavior.mVideoPause, mVideoPause);
            mSoundMute = valueOr(behavior.mSoundMute, mSoundMute);
            mPlayerClick = valueOr(behavior.mPlayerClick, mPlayerClick);
            mEnd = valueOr(behavior.mEnd, mEnd);
            // A sound start from the response with no type falls back to the default type but
            // still takes its countdown from the response, e.g. a null type with countdown 3 gives
            // SoundStart("mute", 3).
            if (behavior.mSoundStart != null) {
                mSoundStart = new SoundStart(valueOr(behavior.mSoundStart.mType, DEFAULT_SOUND_START), behavior.mSoundStart.mCountdown);
            }
        }
    }

    /**
     * Only null falls back to the default; an empty string from the response is kept as the value.
     */
    private static String valueOr(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    @NonNull
    public String getLaunch() {
        return mLaunch;
    }

    public void setLaunch(@NonNull String launch) {
        mLaunch = launch;
    }

    @NonNull
    public String getVideoStart() {
        return mVideoStart;
    }

    public void setVideoStart(@NonNull String videoStart) {
        mVideoStart = videoStart;
    }

    @NonNull
    public String getVideoPause() {
        return mVideoPause;
    }

    @NonNull
    public String getSoundMute() {
        return mSoundMute;
    }

    @NonNull
    public String getPlayerClick() {
        return mPlayerClick;
    }

    @NonNull
    public String getEnd() {
        return mEnd;
    }

    @NonNull
    public SoundStart getSoundStart() {
        return mSoundStart;
    }
}
