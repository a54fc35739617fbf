/*
 * Holds two float settings that Gson fills from the JSON keys "expand" and "collapse". They
 * default to 0 and 0.5, and the two-argument constructor keeps a default wherever its boxed
 * argument is null.
 */
package tv.melsadex.adserver.adData.setting.values;

import com.google.gson.annotations.SerializedName;

public class AnimationValues {

    @SerializedName("expand")
    public float mExpand;

    @SerializedName("collapse")
    public float mCollapse;

    public AnimationValues() {
        this.mExpand = 0;
        this.mCollapse = 0.5f;
    }

    public AnimationValues(final Float expand, final Float collapse) {

        this.mExpand = 0;
        this.mCollapse = 0.5f;

        // Each Float is unboxed only after its null check, so a null argument never throws here.
        if (expand != null) {
            this.mExpand = expand;
        }

        if (collapse != null) {
            this.mCollapse = collapse;
        }
    }

    @Override
    public String toString() {
        return "AnimationValues mExpand=" + mExpand +
               ", mCollapse=" + mCollapse;
    }

}
