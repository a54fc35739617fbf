/*
 * Holds the publisher's ad display options as public fields and makes them Parcelable so they can
 * be passed between components. The public constructor sets the non-zero defaults: fade
 * transition, white action bar, light end screen and the screen locking receiver on. The other
 * fields keep Java defaults, and maxHeight stays null. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order, because a Parcel carries no field
 * names.
 */
package tv.melsadex.sdk.publisher;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * MelsadexConfiguration interface that defined
 * the position and the size of your video ad
 */
public class MelsadexConfiguration implements Parcelable {

    public static final int LIGHT_MODE = 1;
    public static final int DARK_MODE = 0;

    public class ActivityTransition {
        public static final int SLIDE_VERTICAL = 0;
        public static final int SLIDE_HORIZONTAL = 1;
        public static final int FADE = 2;
    }

    public int activityTransition;
    public String webViewSelector;
    public int adPosition;
    public boolean isTitleHidden;
    public int actionBarBackgroundColor = Color.WHITE;
    /**
     * Boxed so it can stay null when unset; writeValue and readValue carry that null through the
     * parcel, which a plain writeInt could not.
     */
    public Integer maxHeight;
    public boolean disableChromeCustomTab;
    public int endScreenMode;
    public boolean persistentView;
    public boolean preventWebViewAutoClean;
    public boolean screenLockingReceiver;

    /**
     * Reads in exactly the order writeToParcel writes: adding, removing or moving a field in one
     * without the other shifts every later read and yields wrong values.
     */
    private MelsadexConfiguration(Parcel in) {
        webViewSelector = in.readString();
        adPosition = in.readInt();
        activityTransition = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, so any non-zero byte reads back
        // as true.
        isTitleHidden = in.readByte() != 0;
        actionBarBackgroundColor = in.readInt();
        screenLockingReceiver = in.readByte() != 0;
        endScreenMode = in.readInt();
        maxHeight = (Integer) in.readValue(Integer.class.getClassLoader());
        disableChromeCustomTab = in.readByte() != 0;
        persistentView = in.readByte() != 0;
        preventWebViewAutoClean = in.readByte() != 0;
    }

    public MelsadexConfiguration() {
        this.activityTransition = ActivityTransition.FADE;
        this.actionBarBackgroundColor = Color.WHITE;
        this.disableChromeCustomTab = false;
        this.endScreenMode = LIGHT_MODE;
        this.screenLockingReceiver = true;
    }

    /**
     * createFromParcel and newArray delegate to the two helper methods, which do the actual
     * construction.
     */
    public static final Creator CREATOR = new Creator() {

        public MelsadexConfiguration parseFromParcel(Parcel in) {
            return new MelsadexConfiguration(in);
        }

        @Override
        public MelsadexConfiguration createFromParcel(Parcel in) {
            return parseFromParcel(in);
        }

        public MelsadexConfiguration[] newConfigurationArray(int size) {
            return new MelsadexConfiguration[size];
        }

        @Override
        public MelsadexConfiguration[] newArray(int size) {
            return newConfigurationArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webViewSelector);
        dest.writeInt(adPosition);
        dest.writeInt(activityTransition);
        dest.writeByte((byte) (isTitleHidden ? 1 : 0));
        dest.writeInt(actionBarBackgroundColor);
        dest.writeByte((byte) (screenLockingReceiver ? 1 : 0));
        dest.writeInt(endScreenMode);
        dest.writeValue(maxHeight);
        dest.writeByte((byte) (disableChromeCustomTab ? 1 : 0));
        dest.writeByte((byte) (persistentView ? 1 : 0));
        dest.writeByte((byte) (preventWebViewAutoClean ? 1 : 0));
    }
}
