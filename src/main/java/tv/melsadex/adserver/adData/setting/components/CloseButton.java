/*
 * Holds whether the close button shows and its countdown, which Gson maps from the keys display
 * and countdown.
 */
package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

public class CloseButton {

    @SerializedName("display")
    protected boolean mDisplay = true;

    @SerializedName("countdown")
    private Integer mCountdown = null;

    /**
     * The no-argument constructor sets the countdown to 0. The other constructor leaves the
     * countdown null when it is passed null.
     */
    public CloseButton() {
        mCountdown = 0;
    }

    public CloseButton(Boolean displayCloseButton, Integer countdown) {
        if (displayCloseButton != null) {
            this.mDisplay = displayCloseButton;
        }
        if (countdown != null) {
            this.mCountdown = countdown;
        }
    }

    public Integer getCountdown() {
        return mCountdown;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setCountdown(Integer countdown) {
        this.mCountdown = countdown;
    }

    public void setDisplay(boolean display) {
        this.mDisplay = display;
    }

    @Override
    public String toString() {
        // A null countdown is printed as 0, so output from either constructor shows a number.
        return "CloseButton{" +
                "mDisplay=" + mDisplay +
                "mCountdown=" + (mCountdown == null ? "0" : mCountdown) +
                '}';
    }
}
