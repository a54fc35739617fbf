/*
 * Same arrangement as the nested variant, for a plain ScrollView. attachToScrollView puts this
 * animated ad view above the scroll content, or appends it to another container, and records the
 * ScrollView that updateSize always measures against. setTouchListener builds one touch controller
 * lazily, and each size change, animation frames included, notifies it.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import tv.melsadex.sdk.adContainer.layout.touch.TouchController;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;

/**
 * AdContentView to use inside a ScrollView.
 */
public class ScrollViewAdContentView extends AnimatedAdContentView {

    public static final String TAG = ScrollViewAdContentView.class.getSimpleName();
    /**
     * Null until attachToScrollView runs; updateSize ignores its argument and passes this instead.
     */
    protected ScrollView scrollView;
    protected TouchController touchController;

    /**
     * Distinct from the parent's private field of the same name; the parent's check still runs
     * through super.onLayoutChange.
     */
    protected int lastOrientation;

    public ScrollViewAdContentView(Context context) {
        super(context);
    }

    @Override
    public void cleanView() {
        super.cleanView();
    }

    public void attachToScrollView(ViewGroup view, ScrollView viewGroup) {
        super.init();
        if (view instanceof ScrollView) {
            // A ScrollView allows a single direct child. A vertical LinearLayout holding this
            // view, followed by the former content, therefore replaces the children.
            LinearLayout llMain = new LinearLayout(view.getContext());
            llMain.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            llMain.setOrientation(LinearLayout.VERTICAL);

            llMain.addView(ScrollViewAdContentView.this);
            for (int i = 0; i < view.getChildCount(); i++) {
                View v = view.getChildAt(i);
                view.removeView(v);
                llMain.addView(v);
            }

            view.removeAllViews();
            view.addView(llMain);
            scrollView = (ScrollView) view;
        } else {
            // Any other container is made full width with a wrapped height, and this view is added
            // last. viewGroup then becomes the scroll view to measure against.
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.addView(ScrollViewAdContentView.this);
            view.requestLayout();
            scrollView = viewGroup;
        }
    }

    @Override
    public void updateSize(@Nullable View v) {
        super.updateSize(scrollView);
    }

    @Override
    public void onLayoutChange() {
        super.onLayoutChange();

        // orientation changed
        if (lastOrientation != getOrientation()) {
            lastOrientation = getOrientation();
        }

    }

    @Override
    public void setTouchListener(ViewGroup entireLayout, TouchEventListener touchEventListener) {
        // Later calls reuse the controller and only replace its listener.
        if (touchController != null) {
            touchController.setListener(touchEventListener);
            return;
        }

        touchController = new TouchController(entireLayout, touchEventListener);
    }

    @Override
    public void removeTouchListener() {
        if (touchController != null) {
            touchController.release();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent filters for width changes only, but the touch controller hears about every
        // size change.
        super.onSizeChanged(w, h, oldw, oldh);

        if (touchController != null) {
            touchController.notifyScrolled();
        }
    }

    @Override
    public void resetViews(boolean noFade) {
        super.resetViews(noFade);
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
}
