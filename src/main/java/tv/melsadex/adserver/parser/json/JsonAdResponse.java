/*
 * Top-level result of parsing an ad response: settings shared across the response plus the list of
 * ads, each a JsonAdData. hasAd lets callers check for a usable first ad before reading the list.
 */
package tv.melsadex.adserver.parser.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;

/**
 *     POJO representing an ad response
 */
@SuppressWarnings("unused")
public class JsonAdResponse {

    @SerializedName("settings")
    private JsonAdSettings mGlobalSettings;
    @SerializedName("ads")
    private List<JsonAdData> mAds;

    public JsonAdResponse(JsonAdSettings globalSettings, List<JsonAdData> ads) {
        mGlobalSettings = globalSettings;
        mAds = ads;
    }

    public List<JsonAdData> getAds() {
        return mAds;
    }

    public JsonAdSettings getGlobalSettings() {
        return mGlobalSettings;
    }

    /**
     * @return Whether there is data in the ad response
     */
    public boolean hasAd() {
        // Checks only the first entry, so a list holding null followed by an ad returns false, as
        // do an empty list and a null list.
        return mAds != null && !mAds.isEmpty() && mAds.get(0) != null;
    }

    @Override
    public String toString() {
        String output = "JsonAdResponse:";
        if (mGlobalSettings != null) {
            output = "JsonAdResponse: mGlobalSettings: " + mGlobalSettings;
        }
        if (mAds != null) {
            output += " mAds: " + mAds;
        }

        return output;
    }

}
