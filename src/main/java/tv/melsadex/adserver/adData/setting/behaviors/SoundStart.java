/*
 * Pairs a sound-start type with a countdown, both public fields that the constructor sets.
 */
package tv.melsadex.adserver.adData.setting.behaviors;

import android.support.annotation.NonNull;

public class SoundStart {

    @NonNull
    public String mType;

    public int mCountdown;

    public SoundStart(@NonNull String type, int countdown) {
        mType = type;
        mCountdown = countdown;
    }
}
