/*
 * Standard VAST tracking event names as a TrackingEventType. Constants are spelled in lower camel
 * case, so name() returns, for example, firstQuartile exactly as written.
 */
package tv.melsadex.adserver.parser.vast;

import tv.melsadex.adserver.parser.xml.TrackingEventType;

/**
 * Vast default implementations of tracking events
 */
public enum VastTrackingEvent implements TrackingEventType {
    creativeView,
    start,
    midpoint,
    firstQuartile,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    resume,
    skip,
    close,
    expand,
    collapse,
    fullscreen,
    exitFullscreen,
    progress,
    reward,
    rewind,
}
