/*
 * Answers small questions about HTML strings with Jsoup. Each method parses its input afresh,
 * picks elements with a CSS selector, and then counts, reads, edits or removes them. It returns
 * text, a count or reserialized HTML.
 */
package com.zenlano.lib.tools;

import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {

    public final static String TAG = HtmlParser.class.getSimpleName ();

    public static int countTags(String data, String tagName) {

        Document doc = Jsoup.parse (data);
        Elements metaElems = doc.select (tagName);

        return metaElems.size ();
    }

    /**
     * Overwrites the class attribute of the match at the given index and returns the whole
     * reserialized document, which Jsoup wraps in html, head and body tags. An index outside the
     * matches is logged and the input comes back unchanged.
     */
    public static String addClassIndex(String data, int index, String tagName, String className) {
        try {
            Document doc = Jsoup.parse (data);
            Elements metaElems = doc.select (tagName);

            metaElems.get (index).attr ("class", className);
            data = doc.toString ();
        } catch (IndexOutOfBoundsException e) {
            Log.i (TAG, "index: " + index);
            Log.i (TAG, "data: " + data);
        }
        return data;
    }

    public static String getAttrValue(String data, String field, String attribute) {
        Document doc = Jsoup.parse (data);
        Element element = doc.select (field).first ();

        if (element != null) {
            return element.attr (attribute);
        }
        // Returns an empty string, not null, when nothing matches the selector.
        return "";
    }

    public static String getTextValue(String data, String field) {
        if (data != null) {
            Document doc = Jsoup.parse (data);
            Element element = doc.select (field).first ();

            if (element != null) {
                return element.text ();
            }
        }
        return null;
    }

    /**
     * data() returns script, style or comment content rather than visible text, so this suits
     * selectors such as script. A missing index gives null.
     */
    public static String getTag(String data, String field, int index) {
        Log.i (TAG, "getTag data: " + data);
        Document doc = Jsoup.parse (data);
        Elements elements = doc.select (field);
        Element element = index < elements.size () ? elements.get (index) : null;

        if (element == null) {
            return null;
        } else {
            Log.i (TAG, "getTag tag: " + element.data ());
            return element.data ();
        }
    }

    public static String removeTag(String data, String field, int index) {
        String tagData = null;
        Document doc = Jsoup.parse (data);
        Elements allElements = doc.select (field);
        // Removes the match at index from the parsed copy only and returns that element's data
        // content. The edited document itself is discarded, and fewer matches than index + 1 gives
        // null.
        if (allElements != null && allElements.size () > index) {
            Element element = doc.select (field).get (index);
            if (element != null) {
                element.remove ();
                tagData = element.data ();
            }
        }

        return tagData;
    }

    public static String removeField(String data, String field) {
        Document doc = Jsoup.parse (data);
        Element element = doc.select (field).first ();

        if (element != null)
            element.remove ();

        String text = doc.text ().trim ();
        // String.trim strips only characters up to U+0020, so a leading non-breaking space
        // survives it and is dropped here.
        if (text.length () > 0 && text.charAt (0) == "\u00a0".charAt (0)) {
            text = text.substring (1);
        }

        return text;
    }

    public static String removeAllField(String data) {
        return Jsoup.parse (data).text ();
    }
}
