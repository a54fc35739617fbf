/*
 * Template for turning an XML string into a validated model. process encodes the string and parses
 * it into a DOM through parseStream. The subclass then builds a model with createModel and checks
 * it with validateModel, using the picker given at construction. The document and the model are
 * kept in fields, so each process call replaces the previous call's results and concurrent calls
 * on one instance share them.
 */
package tv.melsadex.adserver.parser.xml;

import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import tv.melsadex.logger.ConsoleLog;

public abstract class XmlParser {
    private MediaPicker picker;
    @Nullable protected Document document;
    /**
     * Reset to null at the start of process. It stays assigned when validation fails, so getModel
     * can return a model for which process reported PostValidation.
     */
    private XmlParseResult model;

    public XmlParser(MediaPicker picker) {
        this.picker = picker;
    }

    protected abstract XmlParseResult createModel(final Document doc);

    protected abstract boolean validateModel(final XmlParseResult model, MediaPicker picker);

    @Nullable public XmlParseResult getModel() {
        return model;
    }

    /**
     * Logs any parse failure and returns null, so callers must check the result.
     */
    @Nullable protected Document createDocument(InputStream inputStream) {
        String tag = "XmlProcessor";
        ConsoleLog.d(tag, "About to create doc from InputStream");
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // keep external entities out of the parsed document
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            // create doc
            document = factory
                    .newDocumentBuilder()
                    .parse(inputStream);
            // normalize merges adjacent text nodes, so later text reads see each element's text as
            // a single node.
            document.getDocumentElement().normalize();
            ConsoleLog.d(tag, "Doc successfully created.");
        } catch (Exception e) {
            ConsoleLog.e(tag, e.getMessage(), e);
        }
        return document;
    }

    public XmlParseError process(String xml) {
        String tag = "XmlProcessor";
        ConsoleLog.d(tag, "process");

        model = null;
        InputStream inputStream;
        try {
            // The string is encoded with the platform default charset before the DOM parser reads
            // the bytes.
            inputStream = new ByteArrayInputStream(xml.getBytes(Charset.defaultCharset().name()));
        } catch (UnsupportedEncodingException e1) {
            ConsoleLog.e(tag, "Processor: " + e1.getMessage(), e1);
            // An encoding failure is reported with the same XmlParse code as malformed XML.
            return XmlParseError.XmlParse;
        }

        // parseStream also stores the document in the field that createModel reads below.
        XmlParseError error = parseStream(inputStream);

        try {
            inputStream.close();
        } catch (IOException ignored) {
        }

        // init and parse model
        if (error == XmlParseError.None) {
            // If an overriding parseStream reports None without setting document, no model is
            // built and None is still returned.
            if (document != null) {
                model = createModel(document);

                if (model == null) {
                    return XmlParseError.XmlParse;
                }
                // Any validation failure, such as no media files or no pick, maps to
                // PostValidation.
                if (!validateModel(model, picker)) {
                    return XmlParseError.PostValidation;
                }
            }
        }
        return error;
    }

    /**
     * Overridable parse step. It must assign document, because process reads that field rather
     * than a returned value.
     */
    protected XmlParseError parseStream(InputStream inputStream) {
        XmlParseError error;
        document = createDocument(inputStream);
        if (document == null) {
            error = XmlParseError.XmlParse;
        } else {
            error = XmlParseError.None;
        }
        return error;
    }


}
