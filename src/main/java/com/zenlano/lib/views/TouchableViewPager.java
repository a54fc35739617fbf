/*
 * A ViewPager whose swiping can be switched off: while mSwipeable is false both touch methods
 * return false without passing the event on, so drags do not change pages. Swiping is on by
 * default.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchableViewPager extends ViewPager {
    public static final String TAG = TouchableViewPager.class.getSimpleName();
    private boolean mSwipeable = true;

    public TouchableViewPager(Context context) {
        super(context);
        init();
    }

    public TouchableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSwipeable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so ViewPager never sees any part of a gesture while swiping is
        // off.
        return this.mSwipeable && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here never intercepts, leaving touch events to child views.
        return this.mSwipeable && super.onInterceptTouchEvent(event);
    }

    public void setSwipeable(boolean swipeable) {
        this.mSwipeable = swipeable;
    }

    public void setSwipeView(View swypeView) {
    }
}
