/*
 * Menu item read from JSON through Gson, using the SerializedName keys, and passed between Android
 * components as a Parcel. The helpers below classify the entry by its behavior string or by
 * whether it has a sectioned URL.
 */
package com.zenlano.lib.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuEntry implements Parcelable {

    public static final String TAG = MenuEntry.class.getSimpleName();

    @SerializedName("slug")
    public String mSlug;
    @SerializedName("label")
    public String mLabel;
    @SerializedName("url")
    public String mUrl;
    @SerializedName("url_sectioned")
    public String mUrlSectionned;
    @SerializedName("direct_action")
    public String mDirectAction;
    @SerializedName("focus")
    public int mFocus = 0;
    @SerializedName("color")
    public String mColor;
    @SerializedName("xtn2")
    public int mXtn2;
    @SerializedName("behavior")
    public String mBehavior;
    @SerializedName("user_rights")
    public List<String> mUser_rights;

    /**
     * True only when behavior is "home", ignoring case.
     */
    public boolean isUne() {
        return (null != mBehavior && !"".equals(mBehavior) && "home".equalsIgnoreCase(mBehavior));
    }

    public boolean isSectionned() {
        // True whenever url_sectioned was present, even if it is an empty string.
        return (null != mUrlSectionned);
    }

    public boolean isDirectAction() {
        // Decided by behavior being "action-direct", ignoring case, not by the direct_action
        // field.
        return null != mBehavior && !"".equals(mBehavior) && "action-direct".equalsIgnoreCase(mBehavior);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mSlug);
        dest.writeString(this.mLabel);
        dest.writeString(this.mUrl);
        dest.writeString(this.mUrlSectionned);
        dest.writeString(this.mDirectAction);
        dest.writeInt(this.mFocus);
        dest.writeString(this.mColor);
        dest.writeInt(this.mXtn2);
        dest.writeString(this.mBehavior);
        dest.writeStringList(this.mUser_rights);
    }

    public MenuEntry() {
    }

    protected MenuEntry(Parcel in) {
        this.mSlug = in.readString();
        this.mLabel = in.readString();
        this.mUrl = in.readString();
        this.mUrlSectionned = in.readString();
        this.mDirectAction = in.readString();
        this.mFocus = in.readInt();
        this.mColor = in.readString();
        this.mXtn2 = in.readInt();
        this.mBehavior = in.readString();
        // Builds a new list from the parcel and returns null when a null list was written.
        this.mUser_rights = in.createStringArrayList();
    }

    public static final Creator<MenuEntry> CREATOR = new Creator<MenuEntry>() {
        @Override
        public MenuEntry createFromParcel(Parcel source) {
            return new MenuEntry(source);
        }

        @Override
        public MenuEntry[] newArray(int size) {
            return new MenuEntry[size];
        }
    };
}
