/*
 * Click data for a VAST video: one click-through URL plus lists of click-tracking and custom click
 * URLs. The lists have no setters; each is created empty on its first get and filled by adding to
 * the returned list.
 */
package tv.melsadex.adserver.parser.vast;

import java.util.ArrayList;
import java.util.List;

public class VastVideoClicks {

    private String clickThrough;
    private List<String> clickTracking;
    private List<String> customClick;

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public List<String> getClickTracking() {
        if (clickTracking == null) {
            clickTracking = new ArrayList<>();
        }
        return clickTracking;
    }

    public List<String> getCustomClick() {
        if (customClick == null) {
            customClick = new ArrayList<>();
        }
        return customClick;
    }

    /**
     * Reads the fields directly, so a list that was never requested prints as null rather than [].
     */
    @Override
    public String toString() {
        return "VASTVideoClicks{" +
                "clickThrough='" + clickThrough + '\'' +
                ", clickTracking=" + clickTracking +
                ", customClick=" + customClick +
                '}';
    }
}
