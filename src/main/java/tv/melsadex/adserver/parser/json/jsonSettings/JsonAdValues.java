/*
 * Holds the values part of an ad's settings read from JSON: a threshold, volume and animation
 * objects, the brand logo URL and the placement format. Each field is matched to the key in its
 * @SerializedName annotation.
 */
package tv.melsadex.adserver.parser.json.jsonSettings;

import com.google.gson.annotations.SerializedName;

import tv.melsadex.adserver.adData.setting.values.AnimationValues;
import tv.melsadex.adserver.adData.setting.values.VolumeValues;

public class JsonAdValues
{
    /**
     * A primitive int, so it stays 0 when the key is absent or the constructor gets a null
     * threshold. That is why toString always prints it.
     */
    @SerializedName("threshold")
    public int mThreshold;
    @SerializedName("volume")
    public VolumeValues mVolumeValues;
    @SerializedName("brandLogoUrl")
    public String mLogoUrl;
    @SerializedName("animations")
    public AnimationValues mAnimationValues;
    @SerializedName("placementFormat")
    public String mPlacementFormat;

    /**
     * Takes threshold as a nullable Integer and unboxes it only when non-null, which avoids a
     * NullPointerException. For the reference fields, skipping a null leaves the null they already
     * hold.
     */
    public JsonAdValues(final Integer threshold, final VolumeValues volumeValues, final String brandLogoUrl, final AnimationValues animationValues,
                        final String placementFormat)
    {
        if (threshold != null)
        {
            mThreshold = threshold;
        }
        if (volumeValues != null)
        {
            mVolumeValues = volumeValues;
        }
        if (brandLogoUrl != null)
        {
            mLogoUrl = brandLogoUrl;
        }
        if (animationValues != null)
        {
            mAnimationValues = animationValues;
        }
        if (placementFormat != null)
        {
            mPlacementFormat = placementFormat;
        }
    }

    @Override
    public String toString()
    {
        String toString = "JsonAdValues: mThreshold: " + mThreshold;
        if (mVolumeValues != null)
        {
            toString = toString + ", mVolumeValues: " + mVolumeValues;
        }
        if (mLogoUrl != null)
        {
            toString = toString + ", mLogoUrl: " + mLogoUrl;
        }
        if (mAnimationValues != null)
        {
            toString = toString + ", mAnimationValues: " + mAnimationValues;
        }
        if (mPlacementFormat != null)
        {
            toString = toString + ", mPlacementFormat: " + mPlacementFormat;
        }
        return toString;
    }
}
