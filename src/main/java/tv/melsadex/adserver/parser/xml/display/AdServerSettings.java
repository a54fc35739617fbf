package tv.melsadex.adserver.parser.xml.display;

/**
 * Set by the AdServerClient: the creative types of display ads the client shows, as a regular
 * expression ("parallax|classic").
 */
public class AdServerSettings {

    public static String displayTypeRegex;
}
