/*
 * Holds up to two kiosque strings and answers whether none or only one is set.
 */
package com.zenlano.lib.objects;

public class Mag {
    public static final String TAG = Mag.class.getSimpleName();
    public String kiosque1 = "";
    public String kiosque2 = "";

    /**
     * A null value and an empty string both count as absent: for example, null and "" give true,
     * while "" and "x" give false.
     */
    public boolean hasNoMag() {
        boolean hasNoMag = true;
        if (null == kiosque1 && null == kiosque2) {
            hasNoMag = true;
        } else if (null == kiosque1) {
            hasNoMag = "".equals(kiosque2);
        } else if (null == kiosque2) {
            hasNoMag = "".equals(kiosque1);
        } else if (!"".equals(kiosque1) || !"".equals(kiosque2)) {
            hasNoMag = false;
        }
        return hasNoMag;
    }

    public boolean hasOneMag() {
        return null == kiosque2 || "".equals(kiosque2);
    }
}
