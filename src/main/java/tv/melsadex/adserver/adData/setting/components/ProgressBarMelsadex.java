/*
 * Holds whether the progress bar shows. It is shown unless it is built with false or switched off
 * later.
 */
package tv.melsadex.adserver.adData.setting.components;

public class ProgressBarMelsadex {

    private boolean mDisplay = true;

    public ProgressBarMelsadex() {
    }

    public ProgressBarMelsadex(boolean display) {
        this.mDisplay = display;
    }

    public boolean isDisplay() {
        return mDisplay;
    }

    public void setDisplay(boolean display) {
        this.mDisplay = display;
    }

    /**
     * Prints under the name ProgressBar.
     */
    public String toString() {
        return "ProgressBar{" +
                "mDisplay=" + mDisplay +
                '}';
    }

}
