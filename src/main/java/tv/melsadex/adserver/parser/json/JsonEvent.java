/*
 * One tracking event whose name, URL and offset are all kept as strings and filled through setters
 * after the default constructor. None of the fields carry @SerializedName, so their JSON keys
 * follow the Gson field naming.
 */
package tv.melsadex.adserver.parser.json;

/**
 *     POJO representing a tracking event
 */
@SuppressWarnings("unused")
public class JsonEvent {

    private String mEvent;
    private String mUrl;
    private String mOffset;

    public String getEvent() {
        return mEvent;
    }

    public String getOffset() {
        return mOffset;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setEvent(String event) {
        mEvent = event;
    }

    public void setOffset(String offset) {
        mOffset = offset;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "mEvent='" + mEvent + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mOffset='" + mOffset + '\'' +
                '}';
    }

}
