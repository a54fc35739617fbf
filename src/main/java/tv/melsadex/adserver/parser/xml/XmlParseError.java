/*
 * Outcomes of parsing an ad XML response, each carrying a numeric code and a readable name.
 */
package tv.melsadex.adserver.parser.xml;

public enum  XmlParseError {
    None(0, "Error None"),
    NoNetwork(1, "Error No Network"),
    XmlOpenOrDead(2, "Error Xml Open Or Dead"),
    XmlParse(3, "Error Xml Parse"),
    SchemaValidation(4, "Error Schema Validation"),
    PostValidation(5, "Error Post Validation : no media file picked"),
    ExceededWrapperLimit(6, "Error Exceeded Wrapper Limit"),
    Timeout(7, "Timeout error");

    /**
     * The codes follow declaration order from 0 to 7. No getter exposes code or name, so toString
     * is the only place either one appears.
     */
    private int mErrorCode;
    private String mErrorName;

    XmlParseError(int pErrorCode, String pErrorName) {
        this.mErrorCode = pErrorCode;
        this.mErrorName = pErrorName;
    }

    @Override
    public String toString() {
        return "XmlParserError{" +
                "mErrorCode=" + mErrorCode +
                ", mErrorName='" + mErrorName + '\'' +
                '}';
    }
}
