/*
 * Holds the call-to-action button settings: whether it shows, its countdown and its text. Gson
 * maps these from the keys display, countdown and text.
 */
package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

public class CallToActionButton {

    public static final String CALL_TO_ACTION_DEFAULT = "Learn More";
    @SerializedName("display")
    protected boolean mDisplay = true;

    @SerializedName("countdown")
    private int mCountdown = 3;

    @SerializedName("text")
    private String mText = CALL_TO_ACTION_DEFAULT;

    public CallToActionButton() {
    }

    /**
     * Each null argument keeps its field default. For example, new CallToActionButton(null, 5,
     * null) shows the button with a countdown of 5 and the text Learn More.
     */
    public CallToActionButton(Boolean display, Integer countdown, String text) {
        if (display != null) {
            mDisplay = display;
        }
        if (countdown != null) {
            mCountdown = countdown;
        }
        if (text != null) {
            this.mText = text;
        }
    }

    public int getCountdown() {
        return mCountdown;
    }

    public String getText() {
        return mText;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setCountdown(int countdown) {
        this.mCountdown = countdown;
    }

    /**
     * Unlike the constructor, this stores null exactly as given.
     */
    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public String toString() {
        return "CallToActionButton{" +
                "mDisplay=" + mDisplay +
                "mCountdown=" + mCountdown +
                "mText=" + mText +
                '}';
    }
}
