/*
 * Holds a single display flag for the brand logo. Gson maps it from the JSON key display, and the
 * logo is hidden by default.
 */
package tv.melsadex.adserver.adData.setting.components;

import com.google.gson.annotations.SerializedName;

public class BrandLogo {

    @SerializedName("display")
    protected boolean mDisplay = false;

    public BrandLogo() {
        this(null);
    }

    /**
     * A null argument keeps the default false, so the no-argument constructor also gives a hidden
     * logo.
     */
    public BrandLogo(Boolean mDisplay) {
        if (mDisplay != null) {
            this.mDisplay = mDisplay;
        }
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setDisplay(boolean display) {
        this.mDisplay = display;
    }

    @Override
    public String toString() {
        return "BrandLogo{" +
                "mDisplay=" + mDisplay +
                '}';
    }
}
