/*
 * Builds request URLs for a recommendations endpoint and holds one parsed response: an id, a list
 * of Entry items, and a session string shared by all instances. fromJson fills an instance from a
 * response and captures the session the first time, so that later get and notify URLs built by the
 * static methods carry it. Entry and Thumbnail are the items and images inside a response, filled
 * by Gson from field names. All three types are Parcelable and read their fields in the order they
 * write them.
 */
package com.zenlano.lib.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Taboola implements Parcelable {

    public static final String LOG_TAG = Taboola.class.getSimpleName();

    /**
     * Static, so one session is shared by every instance and by both URL builders. "init" marks
     * that no session has been received yet.
     */
    @SerializedName("session")
    public static String mSession = "init";

    @SerializedName("id")
    public String mId = "";

    @SerializedName("list")
    public List<Entry> mListEntry = new ArrayList<>();

    public Taboola() {
    }

    /**
     * Reads id, session and list in the order writeToParcel writes them. Reading the session here
     * replaces the shared static value for every instance.
     */
    public Taboola(final Parcel pIn) {
        mId = pIn.readString();
        mSession = pIn.readString();
        pIn.readTypedList(mListEntry, Entry.CREATOR);
    }

    /**
     * Fills each bracketed placeholder with String.replace: key and publisher from App
     * configuration, 6 results on tablets and 4 otherwise, the current shared session, the article
     * id as given, and the article URL passed through Utils.encodeStr. Before any response has set
     * the session, the URL carries user.session=init.
     */
    public static String getUrlTaboolaGet(final String pArtileId,
                                          final String pArtileUrl) {
        String url = "https://api.cyratra.com/1.1/json/[PUBLISHER]/recommendations.get?app.type=mobile&app.apikey=[KEY]&rec.count=[COUNT]&rec.type=mix&rec.visible=false&user.session=[SESSION]&source.type=text&source.id=[ID]&source.url=[URL]&source.placement=[PLACEMENT]";

        // Replace key
        url = url.replace("[KEY]", App.getInstance().getValue("taboola_key"));

        // Replace publisher
        url = url.replace("[PUBLISHER]", App.getInstance().getValue("taboola_publisher"));

        // Replace count
        url = url.replace("[COUNT]", Constant.IS_TABLET ? "6" : "4");

        // Replace session
        url = url.replace("[SESSION]", mSession);

        // Replace id
        url = url.replace("[ID]", pArtileId);

        // Replace url
        url = url.replace("[URL]", Utils.encodeStr(pArtileUrl));

        // Replace placement
        url = url.replace("[PLACEMENT]", Constant.IS_TABLET ? "tablet-Android"
                : "smartphone-Android");

        return url;
    }

    /**
     * Builds the visibility-notification URL for a response id. It sends the same shared session
     * as the get request, so it matches that request only after fromJson has set the session.
     */
    public static String getUrlTaboolaNotify(final String pResponseId) {
        String url = "https://api.cyratra.com/1.1/json/[PUBLISHER]/recommendations.notify-visible?app.type=mobile&app.apikey=[KEY]&response.id=[RESPONSE_ID]&response.session=[RESPONSE_SESSION]";

        // Replace key
        url = url.replace("[KEY]", App.getInstance().getValue("taboola_key"));

        // Replace publisher
        url = url.replace("[PUBLISHER]", App.getInstance().getValue("taboola_publisher"));

        // Replace response id
        url = url.replace("[RESPONSE_ID]", pResponseId);

        // Replace response session
        url = url.replace("[RESPONSE_SESSION]", mSession);

        return url;
    }

    /**
     * optString yields "" for a missing id or session. The session is copied only while it still
     * equals "init", so the first response fixes it for the rest of the process. A first response
     * without a session sets it to "", and no later response replaces it.
     */
    public void fromJson(final JSONObject pJsonObject) {
        mId = pJsonObject.optString("id");

        if ("init".equals(mSession)) {
            // Get session if its the first time
            mSession = pJsonObject.optString("session");
        }

        final Gson gson = new Gson();
        // Clear the current active List
        mListEntry.clear();
        final JSONArray jsonArrayEntry = pJsonObject.optJSONArray("list");
        // The list is cleared first, so it holds only this response's entries, and a missing or
        // non-array "list" leaves it empty. Each element is turned back into JSON text with
        // optString and parsed by Gson into an Entry by matching field names.
        for (int i = 0; jsonArrayEntry != null && i < jsonArrayEntry.length(); i++) {
            final Entry entry = gson.fromJson(jsonArrayEntry.optString(i), Entry.class);
            mListEntry.add(entry);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel pDest, final int pFlags) {
        pDest.writeString(mId);
        pDest.writeString(mSession);
        pDest.writeTypedList(mListEntry);
    }

    public static final Creator<Taboola> CREATOR = new Creator<Taboola>() {
        public Taboola createFromParcel(Parcel in) {
            return new Taboola(in);
        }

        public Taboola[] newArray(int size) {
            return new Taboola[size];
        }
    };

    /**
     * One recommended item. Thanks to the no-arg constructor, fields the response omits keep their
     * empty-string or empty-list defaults.
     */
    public static class Entry implements Parcelable {

        public List<Thumbnail> thumbnail = new ArrayList<>();
        public String description = "";
        public String type = "";
        public String name = "";
        public String created = "";
        public String branding = "";
        public String duration = "";
        public List<String> categories = new ArrayList<>();
        public String views = "";
        public String id = "";
        public String origin = "";
        public String url = "";

        public Entry() {
        }

        /**
         * Field order here must mirror writeToParcel exactly: thumbnails first, the strings in
         * declaration order, and categories between duration and views.
         */
        public Entry(Parcel pIn) {
            pIn.readTypedList(thumbnail, Thumbnail.CREATOR);
            description = pIn.readString();
            type = pIn.readString();
            name = pIn.readString();
            created = pIn.readString();
            branding = pIn.readString();
            duration = pIn.readString();
            pIn.readStringList(categories);
            views = pIn.readString();
            id = pIn.readString();
            origin = pIn.readString();
            url = pIn.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel pDest, int pFlags) {
            pDest.writeTypedList(thumbnail);
            pDest.writeString(description);
            pDest.writeString(type);
            pDest.writeString(name);
            pDest.writeString(created);
            pDest.writeString(branding);
            pDest.writeString(duration);
            pDest.writeStringList(categories);
            pDest.writeString(views);
            pDest.writeString(id);
            pDest.writeString(origin);
            pDest.writeString(url);
        }

        /**
         * Returns the first thumbnail's URL, or null when the list is null or empty. With two
         * thumbnails, only the first is used.
         */
        public String getThumbnailUrl(){
            return thumbnail!=null && !thumbnail.isEmpty()?thumbnail.get(0).url:null;
        }

        public static final Creator<Entry> CREATOR = new Creator<Entry>() {
            public Entry createFromParcel(Parcel in) {
                return new Entry(in);
            }

            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        };
    }

    /**
     * Image reference inside an Entry; only its url is kept.
     */
    public static class Thumbnail implements Parcelable {

        public String url = "";

        public Thumbnail() {
        }

        public Thumbnail(Parcel pIn) {
            url = pIn.readString();
        }

        public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
            public Thumbnail createFromParcel(Parcel in) {
                return new Thumbnail(in);
            }

            public Thumbnail[] newArray(int size) {
                return new Thumbnail[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel pDest, int pFlags) {
            pDest.writeString(url);
        }
    }
}
