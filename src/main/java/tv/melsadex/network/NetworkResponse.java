/*
 * Carries a status code and a body already read in full, so reading it needs no I/O. The builder
 * defaults to HTTP_1_1 and UTF-8, and a null body becomes an empty one. Body can be read
 * repeatedly until close, after which bytes and string throw IOException.
 */
package tv.melsadex.network;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The answer to a {@link NetworkRequest}: status code and body, read in full.
 */
public class NetworkResponse {

    private final NetworkRequest request;
    private final NetworkProtocol protocol;
    private final int code;
    private final Body body;

    private NetworkResponse(Builder builder) {
        request = builder.request;
        protocol = builder.protocol;
        code = builder.code;
        body = new Body(builder.bytes, builder.charset);
    }

    /**
     * @return true for a 2xx status code
     */
    public boolean isSuccessful() {
        // Example: 204 is successful, 304 is not.
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public Body body() {
        return body;
    }

    @Override
    public String toString() {
        return "NetworkResponse{" + protocol + " " + code + ", " + request + "}";
    }

    /**
     * Content of a response; empty for a HEAD request or a response built without content.
     */
    public static class Body {

        /**
         * Not final because close drops the array so it can be collected.
         */
        private byte[] bytes;
        private final Charset charset;
        private boolean closed;

        Body(byte[] bytes, Charset charset) {
            // A null array becomes empty, so HEAD responses and responses built without content
            // read as "".
            this.bytes = bytes == null ? new byte[0] : bytes;
            this.charset = charset;
        }

        public byte[] bytes() throws IOException {
            if (closed) {
                throw new IOException("closed");
            }
            // Returns the held array itself, so changes made by the caller show in later reads.
            return bytes;
        }

        public String string() throws IOException {
            // Decodes with the charset from the Content-Type or UTF-8, and fails like bytes once
            // closed.
            return new String(bytes(), charset);
        }

        /**
         * Releases the content; reading it afterwards fails.
         */
        public void close() {
            // Closing twice is harmless.
            closed = true;
            bytes = null;
        }
    }

    public static class Builder {

        private NetworkRequest request;
        private NetworkProtocol protocol = NetworkProtocol.HTTP_1_1;
        /**
         * Stays 0 unless set, which isSuccessful reports as false.
         */
        private int code;
        private byte[] bytes;
        private Charset charset = Charset.forName("UTF-8");

        public Builder networkRequest(NetworkRequest request) {
            this.request = request;
            return this;
        }

        public Builder protocol(NetworkProtocol protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        Builder body(byte[] bytes, Charset charset) {
            this.bytes = bytes;
            // A null charset keeps the UTF-8 default; this is how a missing or unknown charset
            // from HttpNetworkCall falls back.
            if (charset != null) {
                this.charset = charset;
            }
            return this;
        }

        public NetworkResponse build() {
            return new NetworkResponse(this);
        }
    }
}
