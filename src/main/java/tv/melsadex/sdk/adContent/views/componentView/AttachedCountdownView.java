/*
 * Hosts a button that stays hidden until a countdown runs out, then fades it in. A caller sets the
 * limit with initCountdown and feeds elapsed time through updateCountdown. The first update at or
 * past the limit reveals the button, and mIsShowing keeps later updates from replaying the fade.
 * Clicks reach the listener only while the button is visible, and resetView hides the button
 * again. When ViewRestorable.restorable is set, the countdown and the showing flag are saved in a
 * Bundle and restored without animation. Subclasses must assign mButton and mAnimationDuration in
 * onFinishInflate before any of these methods run.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import tv.melsadex.sdk.adContent.video.ui.views.ViewRestorable;

public class AttachedCountdownView extends FrameLayout {

    /**
     * Countdown limit, in the same unit as the elapsed time passed to updateCountdown.
     */
    protected long mCountdown;
    protected boolean mIsShowing;
    /**
     * Child button assigned by a subclass. It is null until then, and every method that touches it
     * assumes it is set.
     */
    protected View mButton;
    protected int mAnimationDuration;

    public AttachedCountdownView(Context context) {
        super(context);
    }

    public AttachedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachedCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AttachedCountdownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIsShowing = false;
    }

    public void updateCountdown(long pElapsedTime) {
        // Example: with mCountdown 5000, an elapsed time of 4999 leaves 1 and does nothing, while
        // 5000 leaves 0 and reveals the button once.
        if (!mIsShowing && (mCountdown - pElapsedTime) <= 0) {
            showButton(mAnimationDuration);
        }
    }

    public void initCountdown(long pCountdown) {
        // A button that is already showing and visible is left alone, so configuring again during
        // display does not hide it.
        if (!mIsShowing || (mButton.getVisibility() != View.VISIBLE)) {
            mCountdown = pCountdown;
            mIsShowing = false;
            mButton.setVisibility(View.INVISIBLE);
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void resetView() {
        mIsShowing = false;
        mButton.setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        mButton.clearAnimation();
        clearAnimation();
    }

    @Override
    public void setOnClickListener(View.OnClickListener pListener) {
        // Wraps the listener so that clicks on the whole frame are dropped while the button is not
        // visible.
        super.setOnClickListener(pListener == null ? null : new OnClickComponentListener(pListener));
    }

    private class OnClickComponentListener implements View.OnClickListener {
        private View.OnClickListener wrappedListener;

        public OnClickComponentListener(View.OnClickListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public void onClick(View view) {
            if (mButton.getVisibility() == View.VISIBLE) {
                wrappedListener.onClick(view);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mIsShowing = bundle.getBoolean("mIsShowing");
            mCountdown = bundle.getLong("mCountdown");
            // A restored showing state uses the showButton without animation, so the button
            // appears at once.
            if (mIsShowing) {
                showButton();
            } else {
                mButton.setVisibility(View.INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
            }
            // Unwraps the framework's own nested state so the superclass receives the type it
            // saved.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected Parcelable onSaveInstanceState() {
        // The flag chooses between the custom bundle and the plain framework state. The bundle
        // still nests the framework state under instanceState.
        if (ViewRestorable.restorable) {
            return getSaveInstanteStateBundle();
        } else {
            return super.onSaveInstanceState();
        }
    }

    public Bundle getSaveInstanteStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putLong("mCountdown", mCountdown);
        bundle.putBoolean("mIsShowing", mIsShowing);
        return bundle;
    }

    protected void showButton(int pAnimationDuration) {
        mButton.setVisibility(View.VISIBLE);
        mIsShowing = true;
        // The fade runs only above API level 12; on older devices the button just appears.
        if (Build.VERSION.SDK_INT > 12) {
            AlphaAnimation lAnimation = new AlphaAnimation(0, 1);
            lAnimation.setDuration(pAnimationDuration);
            mButton.startAnimation(lAnimation);
        }
    }

    public void showButton() {
        mButton.clearAnimation();
        mButton.setVisibility(View.VISIBLE);
        mIsShowing = true;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

}
