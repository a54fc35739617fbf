/*
 * Holds the sound button settings that Gson maps: whether it shows, a countdown, and a type. The
 * type is mute by default, or equalizer for the vumeter style.
 */
package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

public class SoundButton {

    /**
     * These strings are stored in mType to choose the button style.
     */
    public static final String TYPE_VUMETER = "equalizer";
    public static final String TYPE_MUTE = "mute";

    @SerializedName("display")
    private Boolean mDisplay = true;

    @SerializedName("countdown")
    private Integer mCountdown = 0;

    @SerializedName("type")
    private String mType = TYPE_MUTE;

    public SoundButton() {
    }

    /**
     * Null arguments keep the defaults: shown, countdown 0 and type mute. For example, new
     * SoundButton(null, 2, TYPE_VUMETER) shows an equalizer button after a countdown of 2.
     */
    public SoundButton(Boolean display, Integer countdown, String type) {
        if (display != null) {
            this.mDisplay = display;
        }
        if (countdown != null) {
            this.mCountdown = countdown;
        }
        if (type != null) {
            this.mType = type;
        }
    }

    /**
     * Unboxes the stored Integer to an int.
     */
    public int getCountdown() {
        return mCountdown;
    }

    public String getType() {
        return mType;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setCountdown(int countdown) {
        this.mCountdown = countdown;
    }

    public void setDisplay(boolean display) {
        this.mDisplay = display;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String toString() {
        return "SoundButton{" +
                "mDisplay=" + mDisplay +
                "mCountdwon=" + mCountdown +
                "mType=" + mType +
                '}';
    }
}
