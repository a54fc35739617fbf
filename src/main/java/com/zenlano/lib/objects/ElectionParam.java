/*
 * Holds the display settings of one election: a title, a type, an error message, portrait and
 * landscape image URLs, and the endpoints for results and area data. The has methods tell a caller
 * which endpoints are filled in before it uses them. getUrlImage picks the image URL that matches
 * the screen orientation.
 */
package com.zenlano.lib.objects;

import android.content.Context;

import com.zenlano.lib.tools.Utils;

public class ElectionParam {
    public String title;
    public String type;
    public String error_msg;
    public boolean has_error_action;
    public ElectionImage images;
    public ElectionApi apis;

    public static class ElectionImage {
        public String portrait;
        public String landscape;
    }

    public static class ElectionApi {
        public ElectionResult results;
        public ElectionArea areas;
    }

    public static class ElectionResult {
        public String country;
        public String town;
        public String region;
        public String department;
        public String circonscription;
    }

    public static class ElectionArea {
        public String url;
        public String filename;
        public int version;
    }

    /**
     * Needs images to be set; in landscape orientation it gives the landscape URL, otherwise the
     * portrait one.
     */
    public String getUrlImage(Context context) {
        return Utils.isScreenLandscape(context) ? images.landscape : images.portrait;
    }

    /**
     * True only when the country, department, region and town result endpoints are all non-blank;
     * circonscription is not checked.
     */
    public boolean hasResults() {
        return (apis != null && apis.results != null &&
                !Utils.isBlank(apis.results.country) &&
                !Utils.isBlank(apis.results.department) &&
                !Utils.isBlank(apis.results.region) &&
                !Utils.isBlank(apis.results.town));
    }

    /**
     * A looser check than hasResults: only the country endpoint has to be non-blank.
     */
    public boolean hasCountryResults() {
        return (apis != null && apis.results != null && !Utils.isBlank(apis.results.country));
    }

    /**
     * Needs both a URL and a filename; the version plays no part in the check.
     */
    public boolean hasAreas() {
        return (apis != null && apis.areas != null && !Utils.isBlank(apis.areas.url) && !Utils.isBlank(apis.areas.filename));
    }
}
