package tv.melsadex.utils;

/**
 * Reasons an ad could not be loaded or shown, given to the publisher and to the trackers.
 * An error may carry a detail (a VAST error code, a message) through {@link #setAdditionalError}.
 */
public enum MelsadexError {
    AdServerBadResponse("The ad server response could not be read"),
    AdServerError("The ad server answered with an error"),
    ConnectionError("No network connection"),
    InternalError("Internal error"),
    NoSlotAvailable("No slot available for the ad"),
    NotFilled("No ad to show"),
    Timeout("The ad request timed out"),
    VastParseTimeout("The VAST parsing timed out"),
    WrongSettings("The ad settings are wrong"),
    XmlError("The ad XML is wrong");

    private final String description;

    private String additionalError;

    MelsadexError(String description) {
        this.description = description;
    }

    public String getName() {
        return name();
    }

    public void setAdditionalError(String additionalError) {
        this.additionalError = additionalError;
    }

    public String getAdditionalError() {
        return additionalError;
    }

    @Override
    public String toString() {
        return name() + ": " + description + (additionalError != null ? " (" + additionalError + ")" : "");
    }
}
