/*
 * Gives an ad content view an animated height: expand grows the layout height from a 1 px floor to
 * optimalHeight, and collapse shrinks it back, each over its own duration. configure takes both
 * durations from the ad data in seconds and stores them in milliseconds. setViewHierarchy inflates
 * the ad layout into this view and finds the media container that the animations show and hide, so
 * it must run before expand or collapse. onLayoutChange and setRatio recompute the size when
 * orientation or ratio changes. resetViews ends a running animation with the view collapsed.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;
import tv.melsadex.utils.MelsadexRes;

public abstract class AnimatedAdContentView extends AdContentView {

    /**
     * Collapsed height in pixels, and the floor that each animation frame falls back to when its
     * computed height is zero or less.
     */
    public static final int sCollapsedHeight = 1;
    /**
     * Defaults to 1 ms, so an ad with no animation values expands almost at once, while collapse
     * takes 500 ms.
     */
    protected int expandDuration = 1;
    protected int collapseDuration = 500;
    /**
     * Width seen at the last onSizeChanged. The layout listener is told only when the width
     * changes, so the height-only changes made by animation frames do not notify it.
     */
    private int lastWidth;
    protected boolean viewHierarchySet = false;
    /**
     * Visibility applied when collapsed and when the hierarchy is first set. Subclasses may
     * replace it, as BaseInReadTopAdView does with VISIBLE.
     */
    protected int collapsedVisibility = View.INVISIBLE;
    /**
     * Starts at 0, which is neither Configuration.ORIENTATION_PORTRAIT nor ORIENTATION_LANDSCAPE,
     * so the first onLayoutChange that reports either one counts as a change.
     */
    private int lastOrientation;

    public AnimatedAdContentView(Context context) {
        this(context, null);
    }

    public AnimatedAdContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedAdContentView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void configure(AdContentData ad) {
        super.configure(ad);
        // If any level is missing, both durations keep their current values.
        if (ad != null && ad.getContentValues() != null && ad.getContentValues().getAnimationValues() != null) {
            // Values arrive in seconds, so 0.75 becomes 750 ms. The cast truncates: 0.0004 gives
            // 0, which the setter raises to 1.
            setExpandDuration((int) (ad.getContentValues().getAnimationValues().mExpand * 1000.0F));
            setCollapseDuration((int) (ad.getContentValues().getAnimationValues().mCollapse * 1000.0F));
        }
    }

    public void setViewHierarchy() {

        setVisibility(collapsedVisibility);
        setKeepScreenOn(true);
        // Inflating with this as root attaches the layout as children of this view, so the lookup
        // below searches the new children.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(MelsadexRes.getResId(getContext(), "layout", "melsadex_ad_view"), this);
        mediaContainer = (FrameLayout) view
                .findViewById(MelsadexRes.getResId(getContext(), "id",
                        "melsadex_VideoContainerFrameLayout"));
        setControlViews(view);

        requestLayout();
        viewHierarchySet = true;
    }

    @Override
    public void setFullScreenViewHierarchy() {
        ConsoleLog.e("AnimatedNativeVideoLay", "setFullScreenViewHierarchy is not implemented for this layout");
    }

    @Override
    public void onLayoutChange() {
        super.onLayoutChange();

        // orientation changed
        if (lastOrientation != getOrientation()) {
            lastOrientation = getOrientation();
            boolean isLandscape = lastOrientation == Configuration.ORIENTATION_LANDSCAPE;

            // Skipped until a ratio has been set. After that, landscape with a ratio below
            // Constants.DEFAULT_VERTICAL_MIN_RATIO forces a collapse, and any other combination
            // clears it before the size is recomputed.
            if (ratio != null) {
                forcedCollapse = ratio < Constants.DEFAULT_VERTICAL_MIN_RATIO && isLandscape;
                updateSize(null);
            }
        }

    }


    public void setCollapsed() {
        setVisibility(collapsedVisibility);
        setKeepScreenOn(false);
        super.setHeight(sCollapsedHeight, mediaContainerOptimalHeight);
    }

    public void setExpanded() {
        setKeepScreenOn(true);
        setVisibility(View.VISIBLE);
        super.setHeight(optimalHeight, mediaContainerOptimalHeight);
    }

    public void expand(Animation.AnimationListener animationListener) {
        final View view = this;

        view.setVisibility(View.VISIBLE);

        // When a subclass asks to hide controls, the media container stays invisible until the
        // first animation frame applies a height.
        final boolean hideControls = shouldHideControls();
        if (hideControls) {
            mediaContainer.setVisibility(View.INVISIBLE);
        } else {
            mediaContainer.setVisibility(View.VISIBLE);
        }

        Animation a = new Animation() {
            int height = sCollapsedHeight;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Linear in interpolated time: with optimalHeight 600, time 0.25 gives 150 and
                // time 1 gives 600. Time 0 gives 0, which is clamped to the 1 px floor.
                height = (int) (optimalHeight * interpolatedTime);

                if (height <= 0) {
                    height = sCollapsedHeight;
                }

                getLayoutParams().height = height;
                // Reveals the media container once, on the first frame where it is not shown.
                if (hideControls && !mediaContainer.isShown()) {
                    mediaContainer.setVisibility(View.VISIBLE);
                }
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(expandDuration);
        a.setAnimationListener(animationListener);
        startAnimation(a);

        // Invalidating the root redraws the whole window, not only this view, as the height starts
        // to change.
        View rootView = view.getRootView();
        if (rootView != null) {
            rootView.invalidate();
        }
    }

    public void collapse(Animation.AnimationListener animationListener) {
        final View view = this;

        // Controls are hidden at once, before the height starts shrinking.
        setControlVisibility(INVISIBLE);

        Animation a = new Animation() {
            int height = sCollapsedHeight;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With optimalHeight 600, time 0.25 gives 600 - 150 = 450. Time 1 gives 0, which
                // is clamped to 1.
                height = optimalHeight - (int) (optimalHeight * interpolatedTime);

                if (height <= 0) {
                    height = sCollapsedHeight;
                }

                // On the last frame the floor height is stored and the media container is hidden.
                // Earlier frames store the height and request a layout.
                if (interpolatedTime == 1) {
                    view.getLayoutParams().height = height;
                    if (mediaContainer != null) {
                        mediaContainer.setVisibility(INVISIBLE);
                    }
                } else {
                    view.getLayoutParams().height = height;
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(collapseDuration);
        a.setAnimationListener(animationListener);

        startAnimation(a);

    }

    /**
     * Hook read by expand; returning true keeps the media container hidden until the first frame.
     */
    protected boolean shouldHideControls() {
        return false;
    }

    @Override
    public void updateSize(@Nullable View view) {
        super.updateSize(view);
    }

    @Override
    public void setRatio(float ratio) {
        super.setRatio(ratio);
        updateSize(null);
        // The new optimalHeight is applied at once only when no animation runs and the view is
        // taller than the floor. A collapsed view therefore stays collapsed.
        if (getAnimation() == null && getHeight() > sCollapsedHeight) {
            setHeight(optimalHeight, mediaContainerOptimalHeight);
        }
    }

    public boolean isSizeValid() {
        // The media container may have zero height, but the overall target height must be
        // positive.
        return mediaContainerOptimalHeight >= 0 && optimalHeight > 0;
    }

    public boolean isViewHierarchySetted() {
        return viewHierarchySet;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (lastWidth != getWidth()) {
            lastWidth = getWidth();
            if (this.layoutListener != null) {
                this.layoutListener.onLayoutUpdate();
            }
        }
    }

    @Override
    public void resetViews(boolean noFade) {
        super.resetViews(noFade);
        // Swapping the listener drops the caller's one. When the cleared animation reports its
        // end, the view settles collapsed instead of at a mid-animation height.
        if (getAnimation() != null) {
            getAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setCollapsed();
                }
            });
            clearAnimation();
        }
    }

    @Override
    public void cleanView() {
        super.cleanView();
        // isViewHierarchySetted reports false until setViewHierarchy runs again.
        viewHierarchySet = false;
    }

    /**
     * Set the duration of the expand animation
     *
     * @param expandDuration the duration in millisecond
     */
    private void setExpandDuration(int expandDuration) {
        // Negative values are ignored and keep the previous duration; zero is raised to 1 ms.
        if (expandDuration < 0) {
            return;
        } else {
            this.expandDuration = expandDuration;
            this.expandDuration = this.expandDuration == 0 ? 1 : this.expandDuration;
        }
    }

    /**
     * Get the duration of the expand animation
     *
     * @return the duration in millisecond
     */
    public int getExpandDuration() {
        return expandDuration;
    }

    /**
     * Set the duration of the collapse animation
     *
     * @param collapseDuration the duration in millisecond
     */
    private void setCollapseDuration(int collapseDuration) {
        // Same rule as for the expand duration: negatives are ignored and zero becomes 1 ms.
        if (collapseDuration < 0) {
            return;
        } else {
            this.collapseDuration = collapseDuration;
            this.collapseDuration = this.collapseDuration == 0 ? 1 : this.collapseDuration;
        }
    }

    /**
     * Get the duration of the collapse animation
     *
     * @return the duration in millisecond
     */
    public int getCollapseDuration() {
        return collapseDuration;
    }


}
