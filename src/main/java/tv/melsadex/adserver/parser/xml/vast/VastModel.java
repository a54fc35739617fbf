/*
 * Reads a parsed VAST document with XPath: the media files, impression URLs, video clicks, ad
 * parameters and duration of the InLine Linear creative. Tracking and error extraction happen in
 * XmlParseResult, which this class feeds through the XPath and event-name overrides. Media files
 * are built once and cached; the other getters evaluate their XPath again on each call.
 */
package tv.melsadex.adserver.parser.xml.vast;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.adserver.parser.vast.VastTrackingEvent;
import tv.melsadex.adserver.parser.vast.VastVideoClicks;
import tv.melsadex.adserver.parser.xml.TrackingEventType;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.adserver.parser.xml.util.XmlNodeUtil;
import tv.melsadex.logger.ConsoleLog;

/**
 * A VAST InLine ad (with the impressions, errors and trackings of the wrappers that led to it):
 * media files, impressions, tracking events, video clicks, ad parameters, duration and errors.
 */
public class VastModel extends XmlParseResult {

    private static final String tag = "VastModel";
    /**
     * All linear queries start under InLine, so Linear elements that exist only under a Wrapper
     * are not matched by them.
     */
    private static final String LINEAR = "/VAST/Ad/InLine/Creatives/Creative/Linear";

    private List<MediaFile> mediaFiles;

    public VastModel(Document doc) {
        super(doc);
    }

    @Override
    protected String getTrackingXPath() {
        return LINEAR + "/TrackingEvents/Tracking";
    }

    @Override
    protected TrackingEventType parseEventType(String typeName) {
        // Enum valueOf is exact and case-sensitive, so an event name such as "Start" or one not in
        // VastTrackingEvent throws IllegalArgumentException instead of mapping.
        return VastTrackingEvent.valueOf(typeName);
    }

    @Override
    protected String getErrorXPath() {
        // Matches Error elements anywhere in the document, including those copied in from
        // wrappers.
        return "//Error";
    }

    @Override
    @Nullable
    public List<MediaFile> getMediaFiles() {
        // Once the list is built it is returned as is; after a failure the field is null, so the
        // next call parses again.
        if (mediaFiles != null) {
            return mediaFiles;
        }
        mediaFiles = new ArrayList<>();
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            NodeList nodes = (NodeList) xpath.evaluate(LINEAR + "/MediaFiles/MediaFile", document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                MediaFile mediaFile = new MediaFile();
                mediaFile.mediaFileURL = XmlNodeUtil.getNodeText(node);
                mediaFile.id = attribute(node, "id");
                mediaFile.type = attribute(node, "type");
                mediaFile.apiFramework = attribute(node, "apiFramework");
                // A missing or empty width or height becomes 0; a non-numeric value such as
                // width="abc" throws NumberFormatException, which the catch below turns into a
                // null list.
                mediaFile.width = TextUtils.isEmpty(node.getAttribute("width")) ? 0 : Integer.parseInt(node.getAttribute("width").trim());
                mediaFile.height = TextUtils.isEmpty(node.getAttribute("height")) ? 0 : Integer.parseInt(node.getAttribute("height").trim());
                mediaFiles.add(mediaFile);
            }
        } catch (Exception e) {
            // Any failure, whether in XPath, the Element cast or a number, drops the files read so
            // far and makes the method return null.
            ConsoleLog.e(tag, e.getMessage(), e);
            mediaFiles = null;
        }
        return mediaFiles;
    }

    private static String attribute(Element node, String name) {
        // Returns null for an absent attribute, since getAttribute alone would give an empty
        // string; DefaultMediaPicker treats a null type as not accepted.
        return node.hasAttribute(name) ? node.getAttribute(name) : null;
    }

    public List<String> getImpressionUrls() {
        // The double slash finds Impression elements anywhere, including those merged in from
        // wrappers.
        return urls("//Impression");
    }

    public VastVideoClicks getVideoClicks() {
        VastVideoClicks videoClicks = new VastVideoClicks();
        List<String> clickThrough = urls(LINEAR + "/VideoClicks/ClickThrough");
        // Only the first non-empty ClickThrough is used; with none, the click-through stays as a
        // new VastVideoClicks holds it.
        if (!clickThrough.isEmpty()) {
            videoClicks.setClickThrough(clickThrough.get(0));
        }
        videoClicks.getClickTracking().addAll(urls(LINEAR + "/VideoClicks/ClickTracking"));
        videoClicks.getCustomClick().addAll(urls(LINEAR + "/VideoClicks/CustomClick"));
        return videoClicks;
    }

    /**
     * @return the AdParameters handed to a VPAID creative, or null
     */
    @Nullable
    public String getAdParameters() {
        List<String> parameters = evaluateStrings(LINEAR + "/AdParameters");
        // Only the first AdParameters node is used.
        return parameters == null || parameters.isEmpty() ? null : parameters.get(0);
    }

    /**
     * @return the duration of the video in milliseconds, or null
     */
    @Nullable
    public Long getDuration() {
        List<String> durations = evaluateStrings(LINEAR + "/Duration");
        // parseTime yields null for any form other than HH:MM:SS, e.g. "00:00:30.5" gives 30500
        // but "30" gives null.
        return durations == null || durations.isEmpty() ? null : XmlNodeUtil.parseTime(durations.get(0));
    }

    /**
     * The non-empty texts of the nodes, as URLs.
     */
    private List<String> urls(String xPath) {
        // Never returns null: an evaluateStrings result of null gives an empty list.
        List<String> urls = new ArrayList<>();
        List<String> values = evaluateStrings(xPath);
        if (values != null) {
            for (String value : values) {
                // Blank texts are dropped, so an empty Impression tag adds no URL.
                if (!TextUtils.isEmpty(value)) {
                    urls.add(value);
                }
            }
        }
        return urls;
    }
}
