/*
 * Tracking event names accepted for display ads, each mapped to the exact string used in the XML
 * event attribute; toString returns that string.
 */
package tv.melsadex.adserver.parser.xml.display;

import tv.melsadex.adserver.parser.xml.TrackingEventType;

public enum DisplayEvent implements TrackingEventType {

    impression("impression"),
    click("click"),
    visible("visible"),
    openExpand("open-expand"),
    open("open"),
    skip("skip"),
    close("close");

    private String value;

    private DisplayEvent(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, and an unknown name or null throws
     * IllegalArgumentException. Example: "open-expand" yields openExpand, while "openExpand"
     * throws.
     */
    public static DisplayEvent fromValue(String value) {
        for (DisplayEvent trackingEvent : DisplayEvent.values()) {
            if (trackingEvent.getValue().equals(value)) {
                return trackingEvent;
            }
        }
        throw new IllegalArgumentException();
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.getValue();
    }
}
