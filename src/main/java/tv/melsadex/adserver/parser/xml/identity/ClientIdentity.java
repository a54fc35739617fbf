package tv.melsadex.adserver.parser.xml.identity;

/**
 * What the client accepts, set by the AdServerClient: the MIME types of the video files it plays
 * (a regular expression) and the MIME type of the VPAID creatives it runs (empty when VPAID is off).
 */
public class ClientIdentity {

    public static String videoTypeRegex;

    public static String vpaidMimeType;
}
