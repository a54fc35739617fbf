/*
 * Sound control built on AttachedCountdownView that shows either a mute/unmute icon or a VU meter.
 * The inherited mButton points at whichever child is active, and most methods branch on whether it
 * is a VuMeterView. configure chooses the type and starts the inherited countdown in milliseconds.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import tv.melsadex.adserver.adData.setting.components.SoundButton;
import tv.melsadex.utils.MelsadexRes;

public class SoundButtonView extends AttachedCountdownView {

    private View mEqualizer;
    private View mMuteButton;

    public SoundButtonView(Context context) {
        super(context);
    }

    public SoundButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEqualizer = findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_vumeter"));
        mMuteButton = findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_ic_image"));
        // The view starts in icon mode. changeToVumeterType repoints mButton at the meter.
        mButton = mMuteButton;
        if(mButton != null) {
            ((ImageView) mButton).setImageResource(MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_unmute"));
        }
        mAnimationDuration = 500;
    }

    public void setMuted(boolean mute) {
        // In meter mode, unmuting hides the whole control and muting changes nothing. In icon mode
        // the mute and unmute images are swapped.
        if (mButton instanceof VuMeterView) {
            if (!mute) {
                this.setVisibility(GONE);
            }
        } else {
            if (mute) {
                ((ImageView) mButton).setImageResource(MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_mute"));
            } else {
                ((ImageView) mButton).setImageResource(MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_unmute"));
            }
        }
    }

    public void changeToVumeterType() {
        findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_ic_image")).setVisibility(GONE);
        // Only the icon is hidden here. The meter keeps whatever visibility the layout gave it.
        mButton = mEqualizer;
    }

    public void changeToMuteType(boolean isMuted) {
        findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_vumeter")).setVisibility(GONE);
        mButton = mMuteButton;
        mButton.setVisibility(View.VISIBLE);
        // Restores the button background, then syncs the icon with the mute state.
        this.setBackgroundResource(MelsadexRes.getResId(getContext(), "drawable", "melsadex_button_selector"));
        setMuted(isMuted);
    }

    @Override
    protected void showButton(int animationDuration) {
        super.showButton(animationDuration);
        // The meter resumes its animation when shown. Icon mode gets the button selector
        // background instead.
        if (mButton instanceof VuMeterView) {
            ((VuMeterView) mButton).resume(true);
        } else {
            this.setBackgroundResource(MelsadexRes.getResId(getContext(), "drawable", "melsadex_button_selector"));
        }
    }

    public void setVumeterPlayback(boolean play) {
        if (mButton instanceof VuMeterView) {
            if (play) {
                ((VuMeterView) mButton).resume(true);
            } else {
                ((VuMeterView) mButton).stop(true);
            }
        }
    }

    public void configure(SoundButton soundButtonDm) {
        if(soundButtonDm != null) {
            if(soundButtonDm.isDisplay()){
                setVisibility(VISIBLE);
                // equals is called on the type, so a null type throws. Only "equalizer" switches
                // to meter mode.
                if(soundButtonDm.getType().equals("equalizer")) {
                    changeToVumeterType();
                }

                // Seconds become milliseconds, so 5 starts a 5000 ms countdown.
                initCountdown(soundButtonDm.getCountdown() * 1000);

            } else {
                setVisibility(GONE);
            }
        }
    }

    public boolean isVumeterType() {
        return mButton instanceof VuMeterView;
    }

    public boolean muteBtnIsVisible() {
        // Checks the icon view itself, not mButton, so in meter mode this reports the hidden icon.
        return findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_ic_image")).getVisibility() == VISIBLE;
    }

}
