/*
 * Top-level settings object read from JSON. It ties together the values, components and behaviors
 * sections, each parsed into its own class, and a missing section leaves its field null.
 */
package tv.melsadex.adserver.parser.json.jsonSettings;

import com.google.gson.annotations.SerializedName;

public class JsonAdSettings
{

    @SerializedName("values")
    public JsonAdValues mValues;
    @SerializedName("components")
    public JsonAdComponents mComponents;
    /**
     * Read from the plural key behaviors into a single JsonAdBehavior object.
     */
    @SerializedName("behaviors")
    public JsonAdBehavior mBehavior;

    public JsonAdSettings(JsonAdValues adValues, JsonAdComponents adComponents, JsonAdBehavior adBehavior)
    {
        mValues = adValues;
        mComponents = adComponents;
        mBehavior = adBehavior;
    }

    @Override
    public String toString()
    {
        String toString = "JsonAdSettings:";
        if (mValues != null)
        {
            toString = toString + ", mValues: " + mValues;
        }
        if (mComponents != null)
        {
            toString = toString + ", mComponents: " + mComponents;
        }
        if (mBehavior != null)
        {
            toString = toString + ", mBehavior: " + mBehavior;
        }
        return toString;
    }
}
