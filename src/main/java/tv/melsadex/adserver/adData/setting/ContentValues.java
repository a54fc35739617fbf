package tv.melsadex.adserver.adData.setting;

import android.support.annotation.Nullable;

import tv.melsadex.adserver.adData.setting.values.AnimationValues;
import tv.melsadex.adserver.adData.setting.values.VolumeValues;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdValues;

/**
 * Numbers and URLs of the ad (visibility threshold, volume, animations, brand logo), from the
 * "values" settings of the ad response.
 */
public class ContentValues {

    public static final int DEFAULT_THRESHOLD = 50;

    private int mThreshold = DEFAULT_THRESHOLD;
    private String mLogoUrl;
    private AnimationValues mAnimationValues = new AnimationValues();
    private VolumeValues mVolumeValues = new VolumeValues();

    public ContentValues(@Nullable JsonAdValues values) {
        if (values != null) {
            mThreshold = values.mThreshold;
            mLogoUrl = values.mLogoUrl;
            if (values.mAnimationValues != null) {
                mAnimationValues = values.mAnimationValues;
            }
            if (values.mVolumeValues != null) {
                mVolumeValues = values.mVolumeValues;
            }
        }
    }

    /**
     * @return the share of the ad, in percent, that must be on screen for it to play
     */
    public int getThreshold() {
        return mThreshold;
    }

    @Nullable
    public String getLogoUrl() {
        return mLogoUrl;
    }

    public AnimationValues getAnimationValues() {
        return mAnimationValues;
    }

    public VolumeValues getVolumeValues() {
        return mVolumeValues;
    }
}
