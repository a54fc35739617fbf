/*
 * Turns the AppBarLayout's vertical offset into one of three states and calls onStateChanged only
 * when that state differs from the last one reported.
 */
package com.zenlano.lib.listener;

import android.support.design.widget.AppBarLayout;

/**
 * Tells when an {@link AppBarLayout} becomes expanded, collapsed or is in between
 */
public abstract class AppBarLayoutCollapseListner implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts at IDLE, so a first offset that falls between the two limits is not reported.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        // With a total scroll range of 200: an offset of 0 is EXPANDED, -200 is COLLAPSED, and
        // -120 is IDLE.
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
