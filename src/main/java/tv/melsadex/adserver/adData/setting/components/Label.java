/*
 * Holds the advertising label settings, a display flag and a text mapped by Gson. By default the
 * label is shown with the text Advertising.
 */
package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

public class Label {

    public static final String ADVERTISING_DEFAULT = "Advertising";
    @SerializedName("display")
    private Boolean mDisplay = true;

    @SerializedName("text")
    private String mText = ADVERTISING_DEFAULT;

    public Label() {
    }

    /**
     * Null arguments keep the defaults, so new Label(false, null) hides a label whose text is
     * still Advertising.
     */
    public Label(Boolean display, String text) {
        if (display != null) {
            this.mDisplay = display;
        }
        if (text != null) {
            this.mText = text;
        }
    }

    public String getText() {
        return mText;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setDisplay(boolean display) {
        this.mDisplay = display;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public String toString() {
        return "Label{" +
                "mDisplay=" + mDisplay +
                "mText=" + mText +
                '}';
    }
}
