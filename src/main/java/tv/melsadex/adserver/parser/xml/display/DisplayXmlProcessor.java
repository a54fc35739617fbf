/*
 * Binds the XmlParser flow to display ads. process builds a DisplayModel from the parsed document
 * and validates it with DisplayModelValidator, using the picker passed to the constructor.
 */
package tv.melsadex.adserver.parser.xml.display;

import org.w3c.dom.Document;

import tv.melsadex.adserver.parser.xml.MediaPicker;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.adserver.parser.xml.XmlParser;

public class DisplayXmlProcessor extends XmlParser {

    public DisplayXmlProcessor(final MediaPicker mediaFilePicker) {
        super(mediaFilePicker);
    }

    @Override
    protected XmlParseResult createModel(final Document doc) {
        return new DisplayModel(doc);
    }

    @Override
    protected boolean validateModel(XmlParseResult model, MediaPicker picker) {
        return DisplayModelValidator.validate(model, picker);
    }
}
