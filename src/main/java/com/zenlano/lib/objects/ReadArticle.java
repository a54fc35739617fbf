/*
 * Parcelable holder for an article id and a publication time, which Gson maps from the "id" and
 * "published_at" keys. When the object is constructed directly, both fields default to empty
 * strings.
 */
package com.zenlano.lib.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReadArticle implements Parcelable {

    public static final String TAG = ReadArticle.class.getSimpleName();

    @SerializedName("id")
    public String mId = "";

    @SerializedName("published_at")
    public String mPublishedAt = "";

    public ReadArticle() {
    }

    /**
     * Reads in the same order that writeToParcel writes, id then publication time; swapping either
     * side would mix up the two values.
     */
    public ReadArticle(final Parcel pIn) {
        mId = pIn.readString();
        mPublishedAt = pIn.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel pDest, final int pFlags) {
        pDest.writeString(mId);
        pDest.writeString(mPublishedAt);
    }

    public static final Creator<ReadArticle> CREATOR = new Creator<ReadArticle>() {
        public ReadArticle createFromParcel(Parcel in) {
            return new ReadArticle(in);
        }

        public ReadArticle[] newArray(int size) {
            return new ReadArticle[size];
        }
    };
}
