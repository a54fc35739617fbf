/*
 * Linear layout manager that can lay out items a set number of pixels beyond the visible area, so
 * off-screen rows are ready before they scroll in.
 */
package com.zenlano.lib.managers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager qui prépare les lignes hors écran sur une hauteur donnée
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    public static final String TAG = PreCachingLayoutManager.class.getSimpleName();

    /**
     * -1 means not set; any value of zero or less falls back to LinearLayoutManager's own extra
     * space.
     */
    private int mExtraLayoutSpace = -1;

    public PreCachingLayoutManager(Context context) {
        super(context);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        mExtraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (mExtraLayoutSpace > 0) {
            return mExtraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }
}
