/*
 * Collects the nine overlay component settings of an ad. Each field starts as a
 * default-constructed component and is replaced by the parsed one from JsonAdComponents when that
 * one is non-null; a null components object keeps all defaults. The getters return the stored
 * objects themselves, not copies.
 */
package tv.melsadex.adserver.adData.setting;

import android.support.annotation.Nullable;

import tv.melsadex.adserver.adData.setting.components.BrandLogo;
import tv.melsadex.adserver.adData.setting.components.CallToActionButton;
import tv.melsadex.adserver.adData.setting.components.CloseButton;
import tv.melsadex.adserver.adData.setting.components.Credits;
import tv.melsadex.adserver.adData.setting.components.EndScreen;
import tv.melsadex.adserver.adData.setting.components.Label;
import tv.melsadex.adserver.adData.setting.components.ProgressBarMelsadex;
import tv.melsadex.adserver.adData.setting.components.SoundButton;
import tv.melsadex.adserver.adData.setting.components.TimerMelsadex;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdComponents;

/**
 * The views shown over the ad, from the "components" settings of the ad response. A component the
 * response leaves out takes its default settings.
 */
public class ContentComponents {

    /**
     * Every field is created non-null and is only ever replaced by a non-null value, so none of
     * the getters returns null.
     */
    private Label mLabel = new Label();
    private CloseButton mCloseButton = new CloseButton();
    private CallToActionButton mCallToActionButton = new CallToActionButton();
    private EndScreen mEndScreen = new EndScreen();
    private SoundButton mSoundButton = new SoundButton();
    private Credits mCredits = new Credits();
    private ProgressBarMelsadex mProgressBar = new ProgressBarMelsadex();
    private TimerMelsadex mTimer = new TimerMelsadex();
    private BrandLogo mBrandLogo = new BrandLogo();

    /**
     * Each component is checked on its own, so a response holding only a close button keeps the
     * default label, end screen and the rest.
     */
    public ContentComponents(@Nullable JsonAdComponents components) {
        if (components != null) {
            if (components.mLabel != null) {
                // The parsed instance is kept as is, so it is shared with the JsonAdComponents it
                // came from.
                mLabel = components.mLabel;
            }
            if (components.mCloseButton != null) {
                mCloseButton = components.mCloseButton;
            }
            // The JSON-side names differ from the ones here: mCallButton fills mCallToActionButton
            // and mCredit fills mCredits.
            if (components.mCallButton != null) {
                mCallToActionButton = components.mCallButton;
            }
            if (components.mEndScreen != null) {
                mEndScreen = components.mEndScreen;
            }
            if (components.mSoundButton != null) {
                mSoundButton = components.mSoundButton;
            }
            if (components.mCredit != null) {
                mCredits = components.mCredit;
            }
            if (components.mProgressBar != null) {
                // Unlike the seven components assigned directly, the progress bar and the timer
                // are built by passing the parsed JSON object to their own constructor.
                mProgressBar = new ProgressBarMelsadex(components.mProgressBar);
            }
            if (components.mTimer != null) {
                mTimer = new TimerMelsadex(components.mTimer);
            }
            if (components.mBrandLogo != null) {
                mBrandLogo = components.mBrandLogo;
            }
        }
    }

    public Label getLabel() {
        return mLabel;
    }

    public CloseButton getCloseButton() {
        return mCloseButton;
    }

    public CallToActionButton getCallToActionButton() {
        return mCallToActionButton;
    }

    public EndScreen getEndScreen() {
        return mEndScreen;
    }

    public SoundButton getSoundButton() {
        return mSoundButton;
    }

    public Credits getCredits() {
        return mCredits;
    }

    /**
     * Returns either the default progress bar or the one built from the response, never the parsed
     * JSON object itself.
     */
    public ProgressBarMelsadex getProgressBar() {
        return mProgressBar;
    }

    public TimerMelsadex getTimer() {
        return mTimer;
    }

    public BrandLogo getBrandLogo() {
        return mBrandLogo;
    }
}
