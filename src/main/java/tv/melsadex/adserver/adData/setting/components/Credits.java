/*
 * Holds the credits line settings: a display flag, a link and a text that Gson maps, plus a
 * placement format and a styled copy of the text. formatSpannedText builds that styled copy from
 * plain text by turning the bracketed parts into colored HTML and parsing it with Html.fromHtml.
 */
package tv.melsadex.adserver.adData.setting.components;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

public class Credits {

    public static final String CREDIT_DEFAULT_LINK = "http://adnetwork.example/en/media/";

    public static final String CREDIT_DEFAULT_LINK_INREAD = "http://experience.adnetwork.example";

    public static final String CREDIT_DEFAULT_INREAD = "[inRead] invented by Example Media";

    public String mPlacementFormat;

    public Spanned mSpannedText;

    @SerializedName("display")
    public Boolean mDisplay = true;

    /**
     * Defaults to the inRead link, not CREDIT_DEFAULT_LINK.
     */
    @SerializedName("link")
    public String mLink = CREDIT_DEFAULT_LINK_INREAD;

    @SerializedName("text")
    public String mText;

    public Credits() {
    }

    /**
     * Null arguments keep the defaults: display true, the inRead link and a null text.
     */
    public Credits(Boolean display, String text, String link) {
        if (display != null) {
            this.mDisplay = display;
        }
        if (link != null) {
            this.mLink = link;
        }
        if (text != null) {
            this.mText = text;
        }
    }

    // Text between square brackets is rendered in the given color.
    @SuppressWarnings("deprecation")
    public void formatSpannedText(String text, String color) {
        final String spannedColor = "<font color='" + color + "'>";
        // For text "[inRead] by X" and color "#ff0000", the markup becomes "<font
        // color='#ff0000'>inRead</font> by X" before parsing. The text must be non-null, and every
        // bracket is replaced on its own, one by one.
        this.mSpannedText = Html.fromHtml(text.replaceAll("\\[", spannedColor).replaceAll("\\]", "</font>"));
    }

    public String getLink() {
        return mLink;
    }

    public String getText() {
        return mText;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setDisplay(Boolean display) {
        this.mDisplay = display;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public void setPlacementFormat(String placementFormat) {
        this.mPlacementFormat = placementFormat;
    }

    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public String toString() {
        return "Credits{" +
                "mDisplay=" + mDisplay +
                "mText=" + mText +
                "mLink=" + mLink +
                '}';
    }
}
