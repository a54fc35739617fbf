/*
 * Groups the display components of an ad read from JSON, with each field filled from the key in
 * its @SerializedName annotation. Most fields are component objects from the adData setting
 * package. Timer and progressBar are Boolean objects rather than primitives, so an absent key
 * stays null instead of becoming false. JsonAdSettings holds one of these under its components
 * key.
 */
package tv.melsadex.adserver.parser.json.jsonSettings;

import com.google.gson.annotations.SerializedName;

import tv.melsadex.adserver.adData.setting.components.BrandLogo;
import tv.melsadex.adserver.adData.setting.components.CallToActionButton;
import tv.melsadex.adserver.adData.setting.components.CloseButton;
import tv.melsadex.adserver.adData.setting.components.Credits;
import tv.melsadex.adserver.adData.setting.components.EndScreen;
import tv.melsadex.adserver.adData.setting.components.Label;
import tv.melsadex.adserver.adData.setting.components.SoundButton;

public class JsonAdComponents
{
    @SerializedName("closeButton")
    public CloseButton mCloseButton;
    @SerializedName("soundButton")
    public SoundButton mSoundButton;
    @SerializedName("callButton")
    public CallToActionButton mCallButton;
    @SerializedName("label")
    public Label mLabel;
    /**
     * Read from the key credits, though the field is named mCredit.
     */
    @SerializedName("credits")
    public Credits mCredit;
    @SerializedName("timer")
    public Boolean mTimer;
    @SerializedName("progressBar")
    public Boolean mProgressBar;
    @SerializedName("endScreen")
    public EndScreen mEndScreen;
    @SerializedName("brandLogo")
    public BrandLogo mBrandLogo;

    /**
     * Parameter order differs from field order: timer and progressBar come fourth and fifth,
     * before label and credits. Callers must therefore follow this signature rather than the field
     * layout. Each argument is stored as is, null included.
     */
    public JsonAdComponents(final CloseButton closeButton, final SoundButton soundButton, final CallToActionButton callToActionButton, final Boolean timer,
                               final Boolean progressBar, final Label label, final Credits credits, final EndScreen endScreen, final BrandLogo brandLogo)
    {
        mCloseButton = closeButton;
        mSoundButton = soundButton;
        mCallButton = callToActionButton;
        mLabel = label;
        mCredit = credits;
        mTimer = timer;
        mProgressBar = progressBar;
        mEndScreen = endScreen;
        mBrandLogo = brandLogo;
    }

    @Override
    public String toString()
    {
        // Appends ", name: value" only for non-null fields. A Boolean set to false is still
        // printed, e.g. ", mTimer: false", while a null one is skipped.
        String toString = "JsonAdComponents:";
        if (mCloseButton != null)
        {
            toString = toString + ", mCloseButton: " + mCloseButton;
        }
        if (mSoundButton != null)
        {
            toString = toString + ", mSoundButton: " + mSoundButton;
        }
        if (mCallButton != null)
        {
            toString = toString + ", mCallButton: " + mCallButton;
        }
        if (mLabel != null)
        {
            toString = toString + ", mLabel: " + mLabel;
        }
        if (mCredit != null)
        {
            toString = toString + ", mCredit: " + mCredit;
        }
        if (mTimer != null)
        {
            toString = toString + ", mTimer: " + mTimer;
        }
        if (mProgressBar != null)
        {
            toString = toString + ", mProgressBar: " + mProgressBar;
        }
        if (mEndScreen != null)
        {
            toString = toString + ", mEndScreen: " + mEndScreen;
        }
        if (mBrandLogo != null)
        {
            toString = toString + ", mBrandLogo: " + mBrandLogo;
        }
        return toString;
    }
}
