/*
 * Caps the scroll view's height at a pixel value set through setMaxHeight; the default of -1, like
 * any negative value, leaves measuring unchanged.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView dont la hauteur ne dépasse pas une hauteur maximale (en pixels) :
 * le contenu plus haut défile à l'intérieur.
 */
public class MaxHeightScrollView extends ScrollView {
    public static final String TAG = MaxHeightScrollView.class.getSimpleName();
    private int mMaxHeight = -1;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // Forces a new measure pass so the cap applies at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight >= 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An unspecified or larger parent limit is replaced by the cap. With max 300, EXACTLY
            // 500 becomes AT_MOST 300, while EXACTLY 200 stays 200 but turns AT_MOST, so the view
            // may end up shorter.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                size = mMaxHeight;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
