/*
 * Marker type for tracking event enums such as DisplayEvent; it declares no methods.
 */
package tv.melsadex.adserver.parser.xml;

public interface TrackingEventType {
}
