package tv.melsadex.sdk.publisher;

/**
 * Type of a MelsadexAd.
 */
public enum MelsadexContainerType {
    inRead,
    inReadTop,
    custom
}
