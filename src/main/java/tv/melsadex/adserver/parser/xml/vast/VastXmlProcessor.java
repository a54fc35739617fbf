/*
 * Extends XmlParser to resolve VAST wrapper chains. parseStream parses the first document, then,
 * while the current document has no InLine, fetches the wrapper's VASTAdTagURI with a blocking
 * HTTP GET and keeps each wrapper document read. When the loop ends, the kept wrappers'
 * impressions, errors, trackings and click trackings are appended to the last document. process
 * resets and, when the base class yields no model but a document exists, builds a VastModel over
 * that document so getModel can still report errors. The document field is shared with the base
 * class and replaced at each hop.
 */
package tv.melsadex.adserver.parser.xml.vast;

import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tv.melsadex.adserver.parser.xml.MediaPicker;
import tv.melsadex.adserver.parser.xml.XmlParseError;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.adserver.parser.xml.XmlParser;
import tv.melsadex.adserver.parser.xml.display.DisplayModelValidator;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.utils.DeviceUtility;

/**
 * Parses a VAST document. A Wrapper is followed to the VAST it points at (VASTAdTagURI), up to
 * {@link #MAX_WRAPPERS} wrappers, and its impressions, errors, trackings and click trackings are
 * added to the InLine ad found at the end. When the chain breaks, the errors of the wrappers read
 * so far stay available through {@link #getModel()}, so the error code can be reported to them.
 */
public class VastXmlProcessor extends XmlParser {

    private static final String tag = "VastXmlProcessor";

    /**
     * The size is checked before adding, so five wrappers are followed and a sixth wrapper
     * document stops the chain with ExceededWrapperLimit.
     */
    public static final int MAX_WRAPPERS = 5;
    /**
     * Applies to each wrapper request on its own, not to the whole chain.
     */
    private static final int WRAPPER_TIMEOUT_MS = 5000;

    private final NetworkFactory networkFactory = new NetworkFactory();
    /**
     * A model over a document that gave no valid model, kept for error reporting; cleared at the
     * start of each process call.
     */
    @Nullable private XmlParseResult failedModel;

    public VastXmlProcessor(MediaPicker mediaFilePicker) {
        super(mediaFilePicker);
    }

    @Override
    protected XmlParseResult createModel(final Document doc) {
        return new VastModel(doc);
    }

    @Override
    protected boolean validateModel(XmlParseResult model, MediaPicker picker) {
        return DisplayModelValidator.validate(model, picker);
    }

    @Override
    public XmlParseError process(String xml) {
        // Cleared first so a failed model from an earlier call cannot be returned for this one.
        failedModel = null;
        XmlParseError error = super.process(xml);
        // The base class left no model, yet a document exists (a broken chain or a failed
        // validation), so its errors are still reachable through getModel.
        if (super.getModel() == null && document != null) {
            failedModel = createModel(document);
        }
        return error;
    }

    @Override
    @Nullable
    public XmlParseResult getModel() {
        // The failed model takes precedence; when it is null the base class's model, or null, is
        // returned.
        return failedModel != null ? failedModel : super.getModel();
    }

    @Override
    protected XmlParseError parseStream(InputStream inputStream) {
        XmlParseError error = super.parseStream(inputStream);
        List<Document> wrappers = new ArrayList<>();
        // The loop stops on an InLine ad or on any error, since every branch either breaks or sets
        // error.
        while (error == XmlParseError.None) {
            if (node(document, "/VAST/Ad/InLine") != null) {
                break;
            }
            Node adTagUri = node(document, "/VAST/Ad/Wrapper/VASTAdTagURI");
            if (adTagUri == null) {
                // With no ad tag URI, the first document is neither InLine nor a usable Wrapper, a
                // schema error; after at least one hop it means a wrapped URL answered with no ad,
                // reported as XmlOpenOrDead.
                error = wrappers.isEmpty() ? XmlParseError.SchemaValidation : XmlParseError.XmlOpenOrDead;
            } else if (wrappers.size() == MAX_WRAPPERS) {
                error = XmlParseError.ExceededWrapperLimit;
            } else {
                wrappers.add(document);
                error = loadWrapped(adTagUri.getTextContent().trim());
            }
        }
        // loadWrapped nulls the document before loading, so after a failed hop the last wrapper
        // read becomes the document again, and it is removed from the list so it is not merged
        // into itself.
        if (document == null && !wrappers.isEmpty()) {
            document = wrappers.remove(wrappers.size() - 1);
        }
        if (document != null) {
            // Wrappers are merged in the order they were followed, outermost first, and their
            // elements are appended after the ad's own.
            for (Document wrapper : wrappers) {
                merge(wrapper, document);
            }
        }
        return error;
    }

    /**
     * Replaces the document with the VAST the wrapper points at.
     */
    private XmlParseError loadWrapped(String url) {
        ConsoleLog.d(tag, "Loading wrapped VAST " + url);
        // Nulling first makes any failed load leave no document, which parseStream relies on to
        // restore the last wrapper.
        document = null;
        try {
            NetworkClient client = networkFactory.createNetworkClient();
            client.setTimeout(WRAPPER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            NetworkResponse response = client.newCall(networkFactory.createNetworkRequestBuilder()
                    .url(url)
                    .header("User-Agent", DeviceUtility.getDeviceUserAgent(null))
                    .build()).execute();
            if (!response.isSuccessful()) {
                ConsoleLog.e(tag, "Wrapped VAST answered " + response.code());
                return XmlParseError.XmlOpenOrDead;
            }
            // A body that does not parse as XML gives a null document and the XmlParse error.
            document = createDocument(new ByteArrayInputStream(response.body().bytes()));
            return document == null ? XmlParseError.XmlParse : XmlParseError.None;
        } catch (SocketTimeoutException e) {
            // A timeout is reported with its own code; any other failure becomes XmlOpenOrDead.
            return XmlParseError.Timeout;
        } catch (Exception e) {
            ConsoleLog.e(tag, "Unable to load the wrapped VAST", e);
            return XmlParseError.XmlOpenOrDead;
        }
    }

    /**
     * Adds the impressions, errors, trackings and click trackings of the wrapper to the ad.
     */
    private static void merge(Document wrapper, Document ad) {
        // The target may be a Wrapper too: when the chain broke, the document is the last wrapper
        // read, and the earlier wrappers are merged into it.
        Node adElement = node(ad, "/VAST/Ad/*[self::InLine or self::Wrapper]");
        if (adElement == null) {
            return;
        }
        // Impression and Error elements are appended at the end of the ad element, where the
        // //Impression and //Error queries of VastModel still find them.
        copy(wrapper, "/VAST/Ad/Wrapper/*[self::Impression or self::Error]", ad, adElement);
        // Only the first Linear creative of the ad receives the wrappers' trackings and click
        // trackings.
        Node linear = node(ad, "/VAST/Ad/*/Creatives/Creative/Linear");
        if (linear != null) {
            copy(wrapper, "/VAST/Ad/Wrapper/Creatives/Creative/Linear/TrackingEvents/Tracking", ad, child(ad, linear, "TrackingEvents"));
            copy(wrapper, "/VAST/Ad/Wrapper/Creatives/Creative/Linear/VideoClicks/ClickTracking", ad, child(ad, linear, "VideoClicks"));
        }
    }

    private static void copy(Document from, String xPath, Document to, Node parent) {
        NodeList nodes = nodes(from, xPath);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            // Nodes belong to another document, so they must be imported (deeply, with their text
            // and attributes) before appendChild accepts them.
            parent.appendChild(to.importNode(nodes.item(i), true));
        }
    }

    private static Node child(Document doc, Node parent, String name) {
        // Only direct children are searched and the first with the exact name is used; when none
        // exists, an empty element is created and appended.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return node;
            }
        }
        Element element = doc.createElement(name);
        parent.appendChild(element);
        return element;
    }

    @Nullable
    private static Node node(Document doc, String xPath) {
        NodeList nodes = nodes(doc, xPath);
        // Returns the first match or null, also when the XPath itself failed.
        return nodes == null || nodes.getLength() == 0 ? null : nodes.item(0);
    }

    @Nullable
    private static NodeList nodes(Document doc, String xPath) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            return (NodeList) xpath.evaluate(xPath, doc, XPathConstants.NODESET);
        } catch (Exception e) {
            // XPath errors are logged and treated as no match, so callers get null instead of an
            // exception.
            ConsoleLog.e(tag, e.getMessage(), e);
            return null;
        }
    }
}
