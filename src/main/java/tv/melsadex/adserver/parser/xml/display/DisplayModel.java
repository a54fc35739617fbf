/*
 * Reads a display ad document: tracking events under /Display/Ad/TrackingEvents, error URLs from
 * any Error element, a click-through URL, and media files from the Asset children of the first
 * Creative element. Each Asset becomes a MediaFile with the Creative's type, the Asset's id, and a
 * URL, width and height. These come from the Asset text and attributes when the text is a valid
 * URL, and otherwise from an img tag embedded in the text. The media file list is built once and
 * cached, and DisplayModelValidator needs it to be non-empty before a picker chooses from it.
 */
package tv.melsadex.adserver.parser.xml.display;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.adserver.parser.xml.util.XmlNodeUtil;
import tv.melsadex.adserver.parser.xml.TrackingEventType;
import tv.melsadex.adserver.parser.xml.XmlParseResult;
import tv.melsadex.logger.ConsoleLog;

public class DisplayModel extends XmlParseResult {

    // matches src, width and height attributes of an <img> tag
    private static final Pattern urlPattern = Pattern.compile("(<img\\b|(?!^)\\G)[^>]*?\\b(src|width|height)=([\"']?)([^\"]*)\\3");
    /**
     * Cache for getMediaFiles. It is null until the first call and set back to null after a
     * failure, so a failed read is attempted again on the next call.
     */
    private ArrayList<MediaFile> mediaFiles;

    public DisplayModel(Document doc) {
        super(doc);
    }

    @Override
    protected String getTrackingXPath() {
        return "/Display/Ad/TrackingEvents/Tracking";
    }

    @Override
    protected TrackingEventType parseEventType(String eventName) {
        return DisplayEvent.fromValue(eventName);
    }

    /**
     * When the text is a valid URL, it becomes the file URL, and width and height come from the
     * Asset attributes, with 0 when they are absent or empty. Otherwise the text is scanned for
     * img attributes, and any field that never matches keeps its MediaFile default. A non-numeric
     * size throws NumberFormatException, which getMediaFiles turns into a null list.
     */
    protected void applyMediaFileAttributes(MediaFile mediaFile, final NamedNodeMap attributes,
                                            final String mediaURL) {
        if (URLUtil.isValidUrl(mediaURL)) {
            mediaFile.mediaFileURL = mediaURL;

            Node namedItem = attributes.getNamedItem("height");
            if (namedItem == null || TextUtils.isEmpty(namedItem.getNodeValue())) {
                mediaFile.height = 0;
            } else {
                mediaFile.height = Integer.parseInt(namedItem.getNodeValue());
            }


            namedItem = attributes.getNamedItem("width");
            if (namedItem == null || TextUtils.isEmpty(namedItem.getNodeValue())) {
                mediaFile.width = 0;
            } else {
                mediaFile.width = Integer.parseInt(namedItem.getNodeValue());
            }

        } else {
            // Example: with the text <img src="a.png" width="300" height="250">, the \G branch
            // lets each find continue inside the same tag. The three matches set the URL to a.png,
            // the width to 300 and the height to 250. With several img tags, later matches
            // overwrite earlier ones field by field.
            final Matcher matcher = urlPattern.matcher(mediaURL);
            while (matcher.find()) {
                switch (matcher.group(2)) {
                    case "src":
                        mediaFile.mediaFileURL = (matcher.group(4));
                        break;
                    case "width":
                        mediaFile.width = Integer.parseInt(matcher.group(4));
                        break;
                    case "height":
                        mediaFile.height = Integer.parseInt(matcher.group(4));
                        break;
                }
            }
        }
    }

    @Override
    protected String getErrorXPath() {
        // Matches an Error element anywhere in the document, unlike the absolute tracking path.
        return "//Error";
    }

    @Override
    @Nullable public List<MediaFile> getMediaFiles() {

        String tag = "DisplayModel";
        ConsoleLog.d(tag, "getMediaFiles");

        // The cached ArrayList itself is returned, so every caller shares the same mutable list.
        if (this.mediaFiles != null) {
            return this.mediaFiles;
        }

        this.mediaFiles = new ArrayList<>();

        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            NodeList nodes = (NodeList) xpath.evaluate("//Creative", document,
                                                              XPathConstants.NODESET);
            // A document without a Creative yields an empty list that is also cached, and the
            // validator rejects it.
            if (nodes == null || nodes.getLength() <= 0) {
                return this.mediaFiles;
            }
            // Only the first Creative in document order is read.
            Node c = nodes.item(0);
            NamedNodeMap attributes = c.getAttributes();
            Node namedItem = attributes.getNamedItem("type");
            final String type;
            // A missing or empty type attribute gives every MediaFile a null type.
            if (namedItem == null || namedItem.getNodeValue() == null ||
                    namedItem.getNodeValue().isEmpty()) {
                type = null;
            } else {
                type = namedItem.getNodeValue();
            }

            // Child nodes include text and comment nodes, for which getAttributes returns null.
            // That is harmless because attributes are read only inside the Asset branch.
            NodeList assets = c.getChildNodes();
            for (int i = 0; i < assets.getLength(); i++) {
                MediaFile mediaFile = new MediaFile();
                c = assets.item(i);
                attributes = c.getAttributes();
                // The labelled break leaves the if block for an Asset with empty text, so that
                // file is never added, which works like a continue.
                NodeName:
                if (c.getNodeName().equals("Asset")) {
                    mediaFile.type = type;
                    namedItem = attributes.getNamedItem("id");
                    // A missing id attribute leaves the id null.
                    mediaFile.id = namedItem == null ? null : namedItem.getNodeValue();

                    final String mediaURL = XmlNodeUtil.getNodeText(c);
                    if (TextUtils.isEmpty(mediaURL)) {
                        break NodeName;
                    }
                    applyMediaFileAttributes(mediaFile, attributes, mediaURL);
                    mediaFiles.add(mediaFile);
                }
            }
        } catch (Exception e) {
            // Partial results are discarded, so callers get null rather than a shortened list.
            ConsoleLog.e(tag, e.getMessage(), e);
            this.mediaFiles = null;
            return null;
        }

        return this.mediaFiles;
    }

    /**
     * Returns the text of the last /Display/Ad/ClickThrough element, or null when there is none or
     * evaluation fails. Unlike the media files, it is read again on every call.
     */
    @Nullable public String getClickThroughUrl() {

        String tag = "DisplayModel";
        ConsoleLog.d(tag, "getClickThroughUrl");

        String clickThroughUrl = null;
        // re-evaluate nodes
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            final NodeList clickThroughNodes = (NodeList) xpath.evaluate("/Display/Ad/ClickThrough",
                                                                              document,
                                                                              XPathConstants.NODESET);
            if (clickThroughNodes != null) {
                for (int nodeIndex = 0; nodeIndex < clickThroughNodes.getLength(); nodeIndex++) {
                    final Node node = clickThroughNodes.item(nodeIndex);
                    clickThroughUrl = XmlNodeUtil.getNodeText(node);
                }
            }
        } catch (Exception e) {
            ConsoleLog.e(tag, e.getMessage(), e);
        }

        return clickThroughUrl;
    }
}
