/*
 * Describes a request as an immutable value made by Builder. The builder checks the url scheme as
 * soon as it is set and tracks the method and optional form fields; the constructor copies headers
 * and form fields into insertion-ordered unmodifiable maps, so later changes to the builder or to
 * the caller's map do not reach a built request. HttpNetworkCall reads the package-private
 * accessors, and a non-null formFields means a body is sent.
 */
package tv.melsadex.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: url, method (GET, POST with form fields, or HEAD) and headers.
 */
public class NetworkRequest {

    static final String GET = "GET";
    static final String POST = "POST";
    static final String HEAD = "HEAD";

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final Map<String, String> formFields;

    private NetworkRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        // LinkedHashMap keeps the order in which headers were added, which is the order they are
        // set on the connection.
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        // Null means no body (GET or HEAD); an empty map from post still sends an empty body.
        formFields = builder.formFields == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(builder.formFields));
    }

    String url() {
        return url;
    }

    String method() {
        return method;
    }

    Map<String, String> headers() {
        return headers;
    }

    Map<String, String> formFields() {
        return formFields;
    }

    @Override
    public String toString() {
        return "NetworkRequest{" + method + " " + url + "}";
    }

    /**
     * Builds a request; each setter changes this builder and returns it.
     */
    public static class Builder {

        private String url;
        /**
         * post and head switch the method and the last call wins; no setter returns to GET.
         */
        private String method = GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Map<String, String> formFields;

        /**
         * @throws IllegalArgumentException when the url is null or not a valid http(s) url
         */
        public Builder url(String url) {
            if (url == null) {
                throw new IllegalArgumentException("url == null");
            }
            try {
                String protocol = new URL(url).getProtocol();
                if (!"http".equals(protocol) && !"https".equals(protocol)) {
                    throw new IllegalArgumentException("Unexpected url scheme: " + url);
                }
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Malformed url: " + url, e);
            }
            this.url = url;
            return this;
        }

        /**
         * POSTs the fields as an url-encoded form.
         */
        public Builder post(Map<String, String> fields) {
            method = POST;
            // A null map still yields an empty form, so the POST sends a zero-length body; the
            // caller's map is kept by reference until build copies it.
            formFields = fields == null ? new LinkedHashMap<String, String>() : fields;
            return this;
        }

        public Builder head() {
            method = HEAD;
            // Drops any fields from an earlier post so a HEAD never sends a body.
            formFields = null;
            return this;
        }

        public Builder header(String name, String value) {
            // The same name replaces the earlier value; a null value is kept here and skipped when
            // sending.
            headers.put(name, value);
            return this;
        }

        public NetworkRequest build() {
            // The url is the only required part, checked only when building.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new NetworkRequest(this);
        }
    }
}
