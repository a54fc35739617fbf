/*
 * Holds one oEmbed reply describing an Instagram post and moves it between JSON and Android
 * parcels. An instance is filled by Gson through the @SerializedName keys, by fromJson from an
 * org.json object, or by reading a Parcel. getUrlEmbedInstagram builds the request address whose
 * reply supplies that JSON. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, since a Parcel carries no field names.
 */
package com.zenlano.lib.objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Instagram implements Parcelable {
    public static final String TAG = Instagram.class.getSimpleName();
    @SerializedName("provider_url") public String mProviderUrl;
    @SerializedName("media_id") public String mMediaId;
    @SerializedName("author_name") public String mAuthorName;
    @SerializedName("height") public int mHeight;
    @SerializedName("thumbnail_url") public String mThumbnailUrl;
    @SerializedName("thumbnail_width") public int mThumbnailWidth;
    @SerializedName("thumbnail_height") public int mThumbnailHeight;
    @SerializedName("provider_name") public String mProviderName;
    @SerializedName("title") public String mTitle;
    @SerializedName("html") public String mHtml;
    @SerializedName("width") public int mWidth;
    @SerializedName("version") public String mVersion;
    @SerializedName("author_url") public String mAuthorUrl;
    /**
     * Boxed Long, so unlike the int size fields it can hold null, for example when Gson finds no
     * author_id key.
     */
    @SerializedName("author_id") public Long mAuthorId;
    @SerializedName("type") public String mType;

    public static String getUrlEmbedInstagram(String urlToEmbed) {
        return "https://api.instagram.com/oembed?url=".concat(Uri.encode(urlToEmbed));
    }

    /**
     * Reads values in exactly the sequence writeToParcel writes them; adding, removing or
     * reordering a field on one side without the other shifts every later value into the wrong
     * field.
     */
    public Instagram(Parcel in) {
        mProviderUrl = in.readString();
        mMediaId = in.readString();
        mAuthorName = in.readString();
        mHeight = in.readInt();
        mThumbnailUrl = in.readString();
        mThumbnailWidth = in.readInt();
        mThumbnailHeight = in.readInt();
        mProviderName = in.readString();
        mTitle = in.readString();
        mHtml = in.readString();
        mWidth = in.readInt();
        mVersion = in.readString();
        mAuthorUrl = in.readString();
        mAuthorId = in.readLong();
        mType = in.readString();
    }

    /**
     * Starts text fields as empty strings and the author id at -1, while the four int size fields
     * keep Java's default 0.
     */
    public Instagram() {
        mProviderUrl = "";
        mMediaId = "";
        mAuthorName = "";
        mThumbnailUrl = "";
        mProviderName = "";
        mTitle = "";
        mHtml = "";
        mVersion = "";
        mAuthorUrl = "";
        mAuthorId = -1L;
        mType = "";
    }

    /**
     * Missing keys do not throw: optString yields an empty string and optInt and optLong yield 0,
     * so an absent author_id becomes 0 here, unlike the -1 set by the no-argument constructor.
     */
    public void fromJson(JSONObject jsonObject) {
        mProviderUrl = jsonObject.optString("provider_url");
        mMediaId = jsonObject.optString("media_id");
        mAuthorName = jsonObject.optString("author_name");
        mHeight = jsonObject.optInt("height");
        mThumbnailUrl = jsonObject.optString("thumbnail_url");
        mThumbnailWidth = jsonObject.optInt("thumbnail_width");
        mThumbnailHeight = jsonObject.optInt("thumbnail_height");
        mProviderName = jsonObject.optString("provider_name");
        mTitle = jsonObject.optString("title");
        mHtml = jsonObject.optString("html");
        mWidth = jsonObject.optInt("width");
        mVersion = jsonObject.optString("version");
        mAuthorUrl = jsonObject.optString("author_url");
        mAuthorId = jsonObject.optLong("author_id");
        mType = jsonObject.optString("type");
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProviderUrl);
        dest.writeString(mMediaId);
        dest.writeString(mAuthorName);
        dest.writeInt(mHeight);
        dest.writeString(mThumbnailUrl);
        dest.writeInt(mThumbnailWidth);
        dest.writeInt(mThumbnailHeight);
        dest.writeString(mProviderName);
        dest.writeString(mTitle);
        dest.writeString(mHtml);
        dest.writeInt(mWidth);
        dest.writeString(mVersion);
        dest.writeString(mAuthorUrl);
        dest.writeLong(mAuthorId);
        dest.writeString(mType);
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Instagram> CREATOR = new Parcelable.Creator<Instagram>() {
        @Override
        public Instagram createFromParcel(Parcel in) {
            return new Instagram(in);
        }

        @Override
        public Instagram[] newArray(int size) {
            return new Instagram[size];
        }
    };
}
