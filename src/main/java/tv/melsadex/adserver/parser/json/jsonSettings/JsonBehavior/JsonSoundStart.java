/*
 * Holds the soundStart behaviour read from JSON as a type string and a countdown; JsonAdBehavior
 * stores it as a nested object.
 */
package tv.melsadex.adserver.parser.json.jsonSettings.JsonBehavior;

import com.google.gson.annotations.SerializedName;

public class JsonSoundStart
{

    @SerializedName("type")
    public String mType;
    @SerializedName("countdown")
    public int mCountdown;

    public JsonSoundStart(String type, int countdown)
    {
        mType = type;
        mCountdown = countdown;

    }

    @Override
    public String toString()
    {
        String toString = "JsonSoundStart: countdown:" + mCountdown;
        if (mType != null)
        {
            toString = toString + ", mType: " + mType;
        }
        return toString;
    }
}
