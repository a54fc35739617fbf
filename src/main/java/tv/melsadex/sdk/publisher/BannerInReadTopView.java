/*
 * Static banner form of the in-read top ad view. After inflation it fixes the content ratio at
 * 1.0. Expand and collapse change no size and report start and end to the listener at once.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

public class BannerInReadTopView extends InReadTopAdView {

    public BannerInReadTopView(Context context) {
        super(context);
    }

    public BannerInReadTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerInReadTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Current ratio of video.
        this.ratio = 1.0f;
    }
    /**
     * Calls onAnimationStart then onAnimationEnd synchronously with a null Animation, so listeners
     * must not use that argument; collapse below does the same.
     */
    @Override
    public void expand(Animation.AnimationListener listener) {
        //Static banner, do not expand
        listener.onAnimationStart(null);
        listener.onAnimationEnd(null);
    }

    @Override
    public void collapse(Animation.AnimationListener listener) {
        //Static banner, do not collapse
        listener.onAnimationStart(null);
        listener.onAnimationEnd(null);
    }

}
