/*
 * Button frame in which a separate countdown text sits beside an image button, instead of the
 * button waiting on an internal timer. Callers update the countdown text through getCountDownView.
 * configureClickableButton swaps the text for the clickable button and its selector background,
 * with an optional fade, and resetView hides both. mClickable, mVisibleCountdown and
 * mAnimationDuration survive state saving when ViewRestorable.restorable is set. Subclasses must
 * bind mCountDownView and mButtonView in onFinishInflate after calling super, because most methods
 * dereference them.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.melsadex.sdk.adContent.video.ui.views.ViewRestorable;
import tv.melsadex.utils.MelsadexRes;

public abstract class DetachedCountdownView extends FrameLayout {

    protected TextView mCountDownView;
    protected View mButtonView;
    protected int mAnimationDuration;
    /**
     * Set to true once the button is offered as clickable. Subclasses read it to decide whether to
     * pass clicks on.
     */
    protected boolean mClickable;
    /**
     * Decides whether the countdown text is visible when a non-clickable state is restored. It is
     * saved and restored, but no method here changes it after inflation.
     */
    protected boolean mVisibleCountdown;

    public DetachedCountdownView(Context context) {
        super(context);
    }

    public DetachedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachedCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClickable = false;
        mVisibleCountdown = true;
    }

    public void configureClickableButton(boolean pShowNow) {
        mClickable = true;
        mCountDownView.setVisibility(View.INVISIBLE);
        setBackgroundResource(MelsadexRes.getResId(getContext(), "drawable", "melsadex_button_selector"));
        mButtonView.setVisibility(View.VISIBLE);

        // With pShowNow the button fades in over mAnimationDuration; without it the button appears
        // at once.
        if (pShowNow) {
            showButton(mAnimationDuration);
        }
    }

    public void resetView() {
        clearAnimation();
        mButtonView.clearAnimation();
        mClickable = false;
        mCountDownView.setVisibility(View.INVISIBLE);
        mButtonView.setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected Parcelable onSaveInstanceState() {
        if (ViewRestorable.restorable) {
            return getSaveInstanteStateBundle();
        } else {
            return super.onSaveInstanceState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mClickable = bundle.getBoolean("mClickable");
            // The fade duration is restored as well, replacing the value set during inflation.
            mAnimationDuration = bundle.getInt("mAnimationDuration");
            mVisibleCountdown = bundle.getBoolean("mVisibleCountdown");

            if (mClickable) {
                showCountdown(false);
                mButtonView.setVisibility(View.VISIBLE);
                setBackgroundResource(MelsadexRes.getResId(getContext(), "drawable", "melsadex_button_selector"));
            } else {
                showCountdown(mVisibleCountdown);
                mButtonView.setVisibility(View.INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
            }
            // Unwraps the framework state saved under instanceState so the superclass receives its
            // own type.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    protected Bundle getSaveInstanteStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("mClickable", mClickable);
        bundle.putBoolean("mVisibleCountdown", mVisibleCountdown);
        bundle.putInt("mAnimationDuration", mAnimationDuration);
        return bundle;
    }

    /**
     * This only animates, and callers set visibility first. The fade is skipped at API level 12
     * and below.
     */
    private void showButton(int pAnimationDuration) {
        if (Build.VERSION.SDK_INT > 12) {
            AlphaAnimation lAnimation = new AlphaAnimation(0, 1);
            lAnimation.setDuration(pAnimationDuration);
            mButtonView.startAnimation(lAnimation);
        }
    }

    public TextView getCountDownView() {
        return mCountDownView;
    }

    private void showCountdown(boolean pShow) {
        if (pShow) {
            mCountDownView.setVisibility(View.VISIBLE);
        } else {
            mCountDownView.setVisibility(View.INVISIBLE);
        }
    }

    public void showButton() {
        mClickable = true;
        // Clears any fade in progress so the button shows fully at once.
        mButtonView.clearAnimation();
        showCountdown(false);
        mButtonView.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        // Unlike the attached view's stored flag, showing is read from the button's current
        // visibility.
        return mButtonView.getVisibility() == View.VISIBLE;
    }

}
