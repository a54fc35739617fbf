/*
 * Holds whether the timer shows. Unlike the progress bar, it is hidden unless it is built with
 * true or switched on later.
 */
package tv.melsadex.adserver.adData.setting.components;

public class TimerMelsadex {

    private boolean mDisplay = false;

    public TimerMelsadex() {
    }

    public TimerMelsadex(boolean display) {
        this.mDisplay = display;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setDisplay(boolean display) {
        this.mDisplay = display;
    }

    /**
     * Prints under the name Timer.
     */
    public String toString() {
        return "Timer{" +
                "mDisplay=" + mDisplay +
                '}';
    }

}
