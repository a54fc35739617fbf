/*
 * Holds an ad's behaviour settings read from JSON. Gson fills each field from the key named in its
 * @SerializedName annotation, and the soundStart key is a nested object parsed into
 * JsonSoundStart. Any key missing from the JSON leaves its field null.
 */
package tv.melsadex.adserver.parser.json.jsonSettings;

import com.google.gson.annotations.SerializedName;

import tv.melsadex.adserver.parser.json.jsonSettings.JsonBehavior.JsonSoundStart;

public class JsonAdBehavior
{
    @SerializedName("launch")
    public String mLaunch;
    @SerializedName("videoStart")
    public String mVideoStart;
    @SerializedName("soundStart")
    public JsonSoundStart mSoundStart;
    @SerializedName("videoPause")
    public String mVideoPause;
    @SerializedName("soundMute")
    public String mSoundMute;
    @SerializedName("playerClick")
    public String mPlayerClick;
    @SerializedName("end")
    public String mEnd;

    /**
     * Copies every argument straight into its field with no checks, so a null argument leaves that
     * setting unset, just as a missing JSON key would.
     */
    public JsonAdBehavior(final String launch, final String videoStart, final JsonSoundStart soundStart,
        final String videoPause, final String soundMute, final String playerClick, final String end)
    {
        mLaunch = launch;
        mVideoStart = videoStart;
        mSoundStart = soundStart;
        mVideoPause = videoPause;
        mSoundMute = soundMute;
        mPlayerClick = playerClick;
        mEnd = end;
    }

    @Override
    public String toString()
    {
        // Starts with the class name and appends ", name: value" only for non-null fields. With
        // only mLaunch set to x the result is "JsonAdBehavior:, mLaunch: x", and with nothing set
        // it is just "JsonAdBehavior:".
        String toString = "JsonAdBehavior:";
        if (mLaunch != null)
        {
            toString = toString + ", mLaunch: " + mLaunch;
        }
        if (mVideoStart != null)
        {
            toString = toString + ", mVideoStart: " + mVideoStart;
        }
        // The nested object is appended through its own toString, so its text appears inline.
        if (mSoundStart != null)
        {
            toString = toString + ", mSoundStart: " + mSoundStart;
        }
        if (mVideoPause != null)
        {
            toString = toString + ", mVideoPause: " + mVideoPause;
        }
        if (mSoundMute != null)
        {
            toString = toString + ", mSoundMute: " + mSoundMute;
        }
        if (mPlayerClick != null)
        {
            toString = toString + ", mPlayerClick: " + mPlayerClick;
        }
        if (mEnd != null)
        {
            toString = toString + ", mEnd: " + mEnd;
        }
        return toString;
    }
}
