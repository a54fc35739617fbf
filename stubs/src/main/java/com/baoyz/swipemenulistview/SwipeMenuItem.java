/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by the registry):
 * one button of a row's menu (background drawable or colour resource, width in pixels, icon).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    final Context mContext;
    int mBackground;
    int mWidth;
    int mIcon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(int resId) {
        mBackground = resId;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setIcon(int resId) {
        mIcon = resId;
    }
}
