/*
 * Holds one ad entry from the JSON ad response: its settings, tracking events, type and content.
 * Gson fills these from the annotated keys, or callers set them through the accessors. Getters
 * return the stored references, so changes made to the returned event list show up in this object.
 */
package tv.melsadex.adserver.parser.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;

/**
 *     Data of {@link JsonAdResponse}
 */
@SuppressWarnings("unused")
public class JsonAdData {

    @SerializedName("settings")
    private JsonAdSettings mSettings;
    private List<JsonEvent> mEvents;
    @SerializedName("type")
    private String mType;
    @SerializedName("content")
    private String mContent;

    public JsonAdData(JsonAdSettings settings, List<JsonEvent> events, String type, String content) {
        mSettings = settings;
        mEvents = events;
        mType = type;
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public List<JsonEvent> getEvents() {
        return mEvents;
    }

    public JsonAdSettings getSettings() {
        return mSettings;
    }

    public String getType() {
        return mType;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setEvents(List<JsonEvent> events) {
        mEvents = events;
    }

    public void setSettings(JsonAdSettings settings) {
        mSettings = settings;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Appends only the non-null parts, so with just a type of video set the result is
     * "JsonAdData:, mType: video".
     */
    @Override
    public String toString() {
        String output = "JsonAdData:";
        if (mSettings != null) {
            output = "JsonAdData:, mSettings: " + mSettings;
        }

        if (mEvents != null) {
            output += ", mEvents: " + mEvents;
        }

        if (mType != null) {
            output += ", mType: " + mType;
        }

        if (mContent != null) {
            output += ", mContent: " + mContent;
        }

        return output;
    }
}
