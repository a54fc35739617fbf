/*
 * Holds a float volume level and an int fade duration that Gson fills from "main" and
 * "fadeDuration". They default to 0.1 and 1000, and the two-argument constructor keeps a default
 * wherever its boxed argument is null.
 */
package tv.melsadex.adserver.adData.setting.values;

import com.google.gson.annotations.SerializedName;

public class VolumeValues {

    @SerializedName("main")
    public float mMain;

    @SerializedName("fadeDuration")
    public int mFadeDuration;

    public VolumeValues() {
        this.mMain = 0.1f;
        this.mFadeDuration = 1000;
    }

    public VolumeValues(final Float main, final Integer fadeDuration) {

        this.mMain = 0.1f;
        this.mFadeDuration = 1000;

        // Each boxed value is unboxed only after its null check, so a null argument never throws
        // here.
        if (main != null) {
            this.mMain = main;
        }

        if (fadeDuration != null) {
            this.mFadeDuration = fadeDuration;
        }
    }

    @Override
    public String toString() {
        return "VolumeValues mMain=" + mMain +
               ", mFadeDuration=" + mFadeDuration;
    }
}
