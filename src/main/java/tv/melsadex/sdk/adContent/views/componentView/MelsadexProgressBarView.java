/*
 * Drives a progress bar from playback position and duration in milliseconds, each scaled to
 * thousandths of the duration. Small forward steps animate linearly over the elapsed time, while
 * large jumps are set directly. The last target and the duration go into a Bundle on save when
 * ViewRestorable.restorable is set, and they are redrawn on restore.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import tv.melsadex.adserver.adData.setting.components.ProgressBarMelsadex;
import tv.melsadex.sdk.adContent.video.ui.views.ViewRestorable;

public class MelsadexProgressBarView extends ProgressBar {
    /**
     * The last target position in milliseconds, after the shift. It sets the length of the next
     * animation and lets repeated positions be skipped.
     */
    protected long mLastPosition;
    protected ObjectAnimator mAnimation;
    protected float mDuration;

    public MelsadexProgressBarView(Context context) {
        super(context);
    }

    public MelsadexProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelsadexProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MelsadexProgressBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLastPosition = 0;
        setProgress(1);
    }

    public void setProgressAnimating(long newPosition, float duration) {
        // from 1s on, the target position is shifted 500ms ahead
        if (newPosition >= 1000) newPosition += 500L;

        mDuration = duration;
        // set progress to new progress value
        if (mLastPosition != newPosition) {
            setProgress(newPosition, mDuration);
        }
    }

    private void setProgress(long newPosition, float duration) {
        // for API < 11 or a jump of more than 1s, set the progress directly
        if (newPosition - mLastPosition > 1000 || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setProgress(getProgressFromPlayer(newPosition, duration));
        }
        // set animating progress for API >= 11
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAnimation = ObjectAnimator.ofInt(this, "progress",
                    getProgressFromPlayer(newPosition, duration));
            if (newPosition - mLastPosition >= 0) {
                // The animation lasts as long as the step. Going from 1500 to 2000 animates over
                // 500 ms, so the bar arrives about when the next update is due.
                mAnimation.setDuration(newPosition - mLastPosition);
            } else {
                mAnimation.setDuration(0);
            }
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.start();

        }
        mLastPosition = newPosition;
    }

    private int getProgressFromPlayer(float playerPosition, float playerDuration) {
        // For example, 7500 of 30000 gives 250. With a zero duration the float division yields NaN
        // or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        return (int) ((playerPosition / playerDuration) * 1000.0F);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from getSaveInstanteStateBundle carries the saved fields. The nested
        // parent state is unwrapped before it goes to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mLastPosition = bundle.getLong("mLastPosition");
            mDuration = bundle.getFloat("mDuration");
            setProgress(mLastPosition, mDuration);
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public Parcelable onSaveInstanceState() {
        // When state is not restorable, the bar is zeroed and plain parent state is returned, so a
        // later restore finds no Bundle and skips the redraw.
        if (ViewRestorable.restorable) {
            return getSaveInstanteStateBundle();
        } else {
            setProgress(0);
            setSecondaryProgress(0);
            return super.onSaveInstanceState();
        }
    }

    protected Bundle getSaveInstanteStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putLong("mLastPosition", mLastPosition);
        bundle.putFloat("mDuration", mDuration);
        return bundle;
    }

    public void resetView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The animator is cancelled first, so a running animation cannot overwrite the reset
            // to 0.
            if (mAnimation != null) {
                // when animating cancel animation and reset position
                mAnimation.cancel();
            }
        }
        setProgress(0);
        // A bar already GONE, for example from configure, stays GONE instead of becoming
        // INVISIBLE.
        if(getVisibility() != GONE) {
            setVisibility(INVISIBLE);
        }
    }

    public void configure(ProgressBarMelsadex progressBarMelsadexDm) {
        if(progressBarMelsadexDm != null) {
            setVisibility(progressBarMelsadexDm.isDisplay() ? VISIBLE : GONE);
        }
    }

}
