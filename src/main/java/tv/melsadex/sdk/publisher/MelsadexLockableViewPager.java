/*
 * A ViewPager that can hold one ad page at adIndex and can be locked onto it. While locked, both
 * touch handlers return false so swiping does nothing, and every setCurrentItem goes to the ad
 * page. While unlocked with an ad on, requested positions are shifted past the ad and
 * getDisplayedPosition shifts back, so callers count pages as if the ad were absent.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MelsadexLockableViewPager extends ViewPager {

    private boolean locked = false;
    /**
     * -1 means no ad page is inserted; setAdOff restores it.
     */
    private int adIndex = -1;

    public MelsadexLockableViewPager(Context context) {
        super(context);
    }

    public MelsadexLockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLock(boolean isLocked) {
        this.locked = isLocked;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isAdOn() {
        return adIndex != -1;
    }

    public void setAdOn(int adIndex) {
        this.adIndex = adIndex;
    }

    public void setAdOff() {
        this.adIndex = -1;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toAdjustedPosition(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toAdjustedPosition(item), smoothScroll);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits, so a locked pager never hands the event to ViewPager.
        return !locked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !locked && super.onInterceptTouchEvent(event);
    }

    // Locked pager stays on the ad page; otherwise positions after the ad are shifted by one
    private int toAdjustedPosition(int position) {

        if (locked) {
            position = adIndex;
        } else if (adIndex != -1 && position >= adIndex) {
            // Example: adIndex 2, requested 2 becomes 3, requested 1 stays 1.
            position += 1;
        }
        return position;
    }

    public int getDisplayedPosition() {
        int index = getCurrentItem();

        // Example: adIndex 2, current item 3 gives 2; the ad page itself, item 2, reports 1, the
        // page before it.
        if (index >= adIndex && adIndex != -1) {
            index -= 1;
        }

        return index;

    }

}
