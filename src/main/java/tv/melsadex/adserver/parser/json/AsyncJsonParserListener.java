package tv.melsadex.adserver.parser.json;

/**
 *     Listener receiving the parsed {@link JsonAdResponse}
 */
public interface AsyncJsonParserListener {

    /**
     * Notified after the parsing of the {@link JsonAdResponse} is finished
     * @param jsonAd {@link JsonAdResponse} generated
     */
    void onFinish(JsonAdResponse jsonAd);

}
