package tv.melsadex.teadsevent.utils;

/**
 * This class contains some static attribute, the goal is to centralize the configuration of the EventModule.
 */

public class Config {

    /**
     * Default time out for an event in ms.
     */
    private static final Integer defaultTimeoutMs = 15000;

    /**
     * Max failure count for an event.
     */
    public static final Integer maxFailures = 5;

    /**
     * Timeout of a request.
     */
    public static Integer timeout = defaultTimeoutMs;

    /**
     * Max time to keep trying to send an event.
     */
    public static long expirationDelay = 259200000l;

    /**
     * First delay to retry a sending.
     */
    public static long firstRetryDelay = 30000l;

    /**
     * Second delay to retry a sending.
     */
    public static long secondRetryDelay = 120000l;

    /**
     * Third delay to retry a sending.
     */
    public static long thirdRetryDelay = 300000l;

    /**
     * Fourth delay to retry a sending.
     */
    public static long fourthRetryDelay = 600000l;

    /**
     * Fifth delay to retry a sending.
     */
    public static long fifthRetryDelay = 1800000l;
}
