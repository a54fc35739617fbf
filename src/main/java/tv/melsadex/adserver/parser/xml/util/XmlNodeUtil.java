package tv.melsadex.adserver.parser.xml.util;

import android.support.annotation.Nullable;

import org.w3c.dom.Node;

/**
 * Helpers for reading the XML of a creative.
 */
public class XmlNodeUtil {

    /**
     * @return the text of the node (CDATA included), trimmed, or null for no node
     */
    @Nullable
    public static String getNodeText(@Nullable Node node) {
        if (node == null || node.getTextContent() == null) {
            return null;
        }
        return node.getTextContent().trim();
    }

    /**
     * An offset in whole seconds, the form tracking events are keyed and fired by: "HH:MM:SS(.mmm)",
     * "n%" of the video duration, or a plain number of seconds. A percentage without a known
     * duration, or an offset of another form, is returned as given.
     *
     * @param videoDuration in milliseconds, or null
     */
    public static String parseOffset(@Nullable Long videoDuration, String offset) {
        String value = offset.trim();
        try {
            if (value.endsWith("%")) {
                if (videoDuration != null) {
                    double percent = Double.parseDouble(value.substring(0, value.length() - 1));
                    return String.valueOf((long) (videoDuration * percent / 100 / 1000));
                }
            } else if (value.contains(":")) {
                Long millis = parseTime(value);
                if (millis != null) {
                    return String.valueOf(millis / 1000);
                }
            } else {
                return String.valueOf((long) Double.parseDouble(value));
            }
        } catch (NumberFormatException ignored) {
            // kept as given
        }
        return offset;
    }

    /**
     * @return the milliseconds of a "HH:MM:SS(.mmm)" time, or null when it has another form
     */
    @Nullable
    public static Long parseTime(@Nullable String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return null;
        }
        try {
            return (long) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
