/*
 * Holds the end screen settings: a replay button, a call button, an auto-close flag, a countdown
 * and a screen type, each mapped by Gson. Both button objects start with defaults. The setters
 * keep the same objects and merge new values into them through copy instead of swapping the
 * reference. The constructor, by contrast, replaces a button outright whenever it is given a
 * non-null one.
 */
package tv.melsadex.adserver.adData.setting.components;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class EndScreen {

    /**
     * These are the known call button types; EndscreenCallButton uses CALL_TYPE_LEARN_MORE as its
     * default.
     */
    public static final String CALL_TYPE_SHOP_NOW = "shopNow";
    public static final String CALL_TYPE_LEARN_MORE = "learnMore";
    public static final String CALL_TYPE_BOOK_NOW = "bookNow";
    public static final String CALL_TYPE_DOWNLOAD = "download";
    public static final String CALL_TYPE_SUBSCRIBE = "subscribe";
    public static final String CALL_TYPE_WATCH_MORE = "watchMore";
    public static final String CALL_TYPE_CONTACT_US = "contactUs";

    public static final String TYPE_SIMPLE = "simple";

    @SerializedName("replayButton")
    private EndscreenReplayButton mReplayButton = new EndscreenReplayButton();

    @SerializedName("callButton")
    private EndscreenCallButton mCallButton = new EndscreenCallButton();

    @SerializedName("autoClose")
    private Boolean mAutoclose = true;

    @SerializedName("countdown")
    private int mCountdown = 6;

    @SerializedName("type")
    private String mType = TYPE_SIMPLE;

    public EndScreen() {

    }

    /**
     * Each null argument keeps its default: fresh buttons, auto-close true, countdown 6 and type
     * simple.
     */
    public EndScreen(EndscreenReplayButton replayButton, EndscreenCallButton callCallButton, Boolean autoClose, @Nullable Integer countdown, String type) {

        if (replayButton != null) {
            this.mReplayButton = replayButton;
        }
        if (callCallButton != null) {
            this.mCallButton = callCallButton;
        }
        if (autoClose != null) {
            this.mAutoclose = autoClose;
        }
        if (countdown != null) {
            this.mCountdown = countdown;
        }
        if (type != null) {
            this.mType = type;
        }
    }

    public Boolean getAutoclose() {
        return mAutoclose;
    }

    public EndscreenCallButton getCallButton() {
        return mCallButton;
    }

    public int getCountdown() {
        return mCountdown;
    }

    public EndscreenReplayButton getReplayButton() {
        return mReplayButton;
    }

    public String getType() {
        return mType;
    }

    public void setAutoclose(Boolean autoclose) {
        this.mAutoclose = autoclose;
    }

    /**
     * A null button, or an empty text or type, leaves the current value in place. For example,
     * passing a button with text "" and type "shopNow" changes only the type.
     */
    public void setCallButton(@Nullable EndscreenCallButton callButton) {
        this.mCallButton.copy(callButton);
    }

    public void setCountdown(int countdown) {
        this.mCountdown = countdown;
    }

    /**
     * Merges the same way as setCallButton: a null button or an empty text keeps the current
     * replay text.
     */
    public void setReplayButton(@Nullable EndscreenReplayButton replayButton) {
        this.mReplayButton.copy(replayButton);
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String toString() {
        return "EndScreen{" +
                "mReplayButton=" + mReplayButton +
                " mCallButton=" + mCallButton +
                " mAutoclose=" + mAutoclose +
                " mCountdown=" + mCountdown +
                " mType=" + mType +
                "}";
    }
}
