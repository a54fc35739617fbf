/*
 * Base for a parsed ad document. It wraps a DOM Document and reads tracking events and error URLs
 * from it through XPath expressions that subclasses supply. Subclasses also provide the event-name
 * check and the media file list, and the media file chosen during validation is stored here
 * through setMediaFile. Each query builds a fresh XPath and evaluates it against the whole
 * document, so nothing is cached at this level. Failures are logged and returned as null rather
 * than thrown.
 */
package tv.melsadex.adserver.parser.xml;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.adserver.adData.TrackingEvent;
import tv.melsadex.adserver.parser.xml.util.XmlNodeUtil;
import tv.melsadex.logger.ConsoleLog;

public abstract class XmlParseResult {

    private static String tag = "XmlModel";
    /**
     * Set by the validator only after a picker returns a file; it stays null until then.
     */
    @Nullable protected MediaFile mediaFile;
    /**
     * transient keeps the DOM out of Java serialization and out of Gson output under Gson's
     * default settings.
     */
    protected transient Document document;

    public XmlParseResult(Document document) {
        this.document = document;
    }

    /**
     * Must select Tracking elements that each carry an event attribute and whose text is the
     * tracking URL.
     */
    protected abstract String getTrackingXPath();

    /**
     * Must throw IllegalArgumentException for an unknown name. getTrackingEvents relies on that to
     * skip the node and ignores the returned value.
     */
    protected abstract TrackingEventType parseEventType(String typeName);

    /**
     * Builds a map keyed by event name, or by name plus a resolved offset, and merges the URLs of
     * duplicate keys. Example: two Tracking nodes with event "impression" give one entry holding
     * two URLs. Event "visible" with offset "5" gets the key "visible-" followed by what
     * XmlNodeUtil.parseOffset returns for "5" and videoDuration, which is passed through even when
     * null.
     */
    @Nullable public final HashMap<String, TrackingEvent> getTrackingEvents(
            @Nullable Long videoDuration) {
        ConsoleLog.d(tag, "getTrackingEvents");
        HashMap<String, TrackingEvent> events = new HashMap<>();

        // re-evaluate nodes
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            final NodeList nodes = (NodeList) xpath.evaluate(getTrackingXPath(), document,
                                                                    XPathConstants.NODESET);
            if (nodes == null) {
                return events;
            } else {
                for (int nodeIndex = 0; nodeIndex < nodes.getLength(); nodeIndex++) {
                    Node node = nodes.item(nodeIndex);
                    NamedNodeMap attributesTracking = node.getAttributes();
                    Node namedItem;
                    // For a Tracking node without an event attribute, getNamedItem returns null.
                    // The resulting exception reaches the outer catch, so the whole map is
                    // discarded and null is returned.
                    String eventName = attributesTracking.getNamedItem("event").getNodeValue();
                    try {
                        // only checks that the event name is known
                        parseEventType(eventName);
                    } catch (IllegalArgumentException e) {
                        ConsoleLog.w(tag,
                                        "Event: \"" + eventName +
                                                "\" is not valid. Skipping it.");
                        continue;
                    }

                    String trackingUrl = XmlNodeUtil.getNodeText(node);
                    // offset stays empty when the attribute is absent, and that also decides below
                    // whether a new TrackingEvent gets an offset.
                    String offset = "";
                    namedItem = attributesTracking.getNamedItem("offset");
                    if (namedItem != null) {
                        offset = namedItem.getNodeValue();
                        if (!TextUtils.isEmpty(offset)) {
                            // The key uses the parsed offset while the event keeps the raw string.
                            // Two spellings that resolve to the same value therefore share one
                            // entry, which holds the first node's raw offset.
                            eventName = eventName + "-" + XmlNodeUtil.parseOffset(videoDuration, offset);
                        }
                    }
                    // Only the first node for a key sets the name and offset; later nodes just add
                    // their URL.
                    if (events.containsKey(eventName)) {
                        ConsoleLog.d(tag, "Already saved event: \"" +
                                                  eventName + "\" adding url : " + trackingUrl);
                        events.get(eventName).addUrl(trackingUrl);
                    } else {
                        TrackingEvent trackEvent = new TrackingEvent();
                        if (!TextUtils.isEmpty(offset)) {
                            trackEvent.setOffset(offset);
                        }
                        trackEvent.setName(eventName);
                        trackEvent.addUrl(trackingUrl);
                        events.put(eventName, trackEvent);
                    }
                }
                return events;
            }
        } catch (Exception e) {
            ConsoleLog.e(tag, e.getMessage(), e);
            return null;
        }
    }

    protected abstract String getErrorXPath();

    /**
     * Returns the text of every node matched by xPath and skips any node whose text is null. An
     * empty list means no match, while null means the evaluation threw.
     */
    @Nullable protected List<String> evaluateStrings(String xPath) {

        ArrayList<String> result = new ArrayList<>();

        // re-evaluate nodes
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            final NodeList nodes = (NodeList) xpath.evaluate(xPath, document,
                                                                    XPathConstants.NODESET);
            if (nodes != null) {
                for (int nodeIndex = 0; nodeIndex < nodes.getLength(); nodeIndex++) {
                    final Node node = nodes.item(nodeIndex);
                    String val = XmlNodeUtil.getNodeText(node);
                    if (val != null) {
                        result.add(val);
                    }
                }
            }

            return result;

        } catch (Exception e) {
            ConsoleLog.e(tag, e.getMessage(), e);
            return null;
        }
    }

    public abstract List<MediaFile> getMediaFiles();

    /**
     * Uses the subclass error XPath and inherits evaluateStrings' null-on-failure result.
     */
    public List<String> getErrorUrls() {
        ConsoleLog.d(tag, "getErrorUrls");
        return evaluateStrings(getErrorXPath());
    }

    @Nullable public MediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(@Nullable MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

}
