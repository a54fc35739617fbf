/*
 * A ViewPager that sizes its height to the page passed to measureCurrentView, and whose swiping
 * can be turned off by an XML attribute or a setter. With swiping off, both touch interception and
 * touch handling return false, so page drags are ignored.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlano.lib.R;

public class WrappedViewPager extends ViewPager {

    public static final String TAG = WrappedViewPager.class.getSimpleName();
    private View mCurrentView;
    /**
     * Defaults to true; the XML constructor reads it from the first entry of the WrappedViewPager
     * styleable.
     */
    private boolean swipeable;

    public WrappedViewPager(Context context) {
        super(context);
        swipeable = true;
    }

    public WrappedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WrappedViewPager);
        try {
            swipeable = a.getBoolean(0, true);
        } finally {
            // The recycle call sits in finally, so the TypedArray is released even if reading it
            // throws.
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no current page, the pager measures as a plain ViewPager.
        if(mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = 0;
        // An unspecified height spec makes the page report its natural height, which then becomes
        // an AT_MOST cap on the pager. For example, a 300px page gives super.onMeasure an AT_MOST
        // 300 spec.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = mCurrentView.getMeasuredHeight();
        if(h > height) height = h;

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * mCurrentView is used to measure the size of the currently visible page,
     * so the pager takes that page's height instead of the tallest page's.
     */
    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

    public int measureFragment(View view) {
        if(view == null)
            return 0;

        // A spec of 0 means size 0 in UNSPECIFIED mode, so the view reports its unconstrained
        // height; a null view returns 0.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because the && short-circuits, ViewPager never sees the event while swiping is off.
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
