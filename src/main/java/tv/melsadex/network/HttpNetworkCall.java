/*
 * Sends one HTTP request through HttpURLConnection, either on the calling thread via execute or on
 * a shared pool of daemon threads via enqueue, which runs execute and hands the outcome to the
 * callback. execute claims the call once under the object's lock, opens a connection to the url
 * rewritten by NetworkClient.backendUrl, writes any form fields as a UTF-8 url-encoded body, and
 * reads the whole body into a NetworkResponse. cancel may run on another thread: it sets a
 * volatile flag and disconnects the connection published in a volatile field, so a blocked request
 * fails and is reported as "Canceled".
 */
package tv.melsadex.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import tv.melsadex.logger.ConsoleLog;

/**
 * A {@link NetworkCall} on {@link HttpURLConnection}; {@link #enqueue} runs it on a network thread.
 */
class HttpNetworkCall implements NetworkCall {

    private static final String TAG = "NetworkCall";

    /**
     * Cached pool: threads are created on demand and idle ones are reused, so any number of
     * enqueued calls run at once; daemon threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Melsadex-network");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final NetworkRequest request;
    private final int timeoutMs;

    /**
     * Read and written only inside the synchronized block, so it needs no volatile.
     */
    private boolean executed;
    private volatile boolean canceled;
    /**
     * Set only while execute runs, so cancel can disconnect it from another thread; null before
     * and after.
     */
    private volatile HttpURLConnection connection;

    HttpNetworkCall(NetworkRequest request, int timeoutMs) {
        this.request = request;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public NetworkRequest request() {
        return request;
    }

    @Override
    public NetworkResponse execute() throws IOException {
        // Check and set happen together so two threads cannot both run the same call; a second
        // execute throws even if the first one failed.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed");
            }
            executed = true;
        }
        // A call canceled before it starts fails here without opening a connection.
        if (canceled) {
            throw new IOException("Canceled");
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkClient.backendUrl(request.url())).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(request.method());
            // Headers whose value is null are not sent.
            for (Map.Entry<String, String> header : request.headers().entrySet()) {
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            if (request.formFields() != null) {
                byte[] form = encodeForm(request.formFields());
                // A Content-Type given in the request headers wins over the form default.
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                conn.setDoOutput(true);
                // Streams the body with a Content-Length in bytes, e.g. "a=1&b=2" gives 7; this
                // must be set before getOutputStream.
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
            }

            // Sends the request if not sent yet and blocks until the status line arrives.
            int code = conn.getResponseCode();
            byte[] content = null;
            // A HEAD answer has no body; content stays null and Body turns it into an empty array.
            if (!NetworkRequest.HEAD.equals(request.method())) {
                // For a 4xx or 5xx status getInputStream throws, so the error stream is read
                // instead; if that is null, readAll returns null.
                content = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            }

            return new NetworkResponse.Builder()
                    .networkRequest(request)
                    .protocol(NetworkProtocol.HTTP_1_1)
                    .code(code)
                    .body(content, charsetOf(conn.getContentType()))
                    .build();
        } catch (IOException e) {
            // After cancel, the disconnect makes the pending I/O fail with some IOException; it is
            // rewrapped so callers see "Canceled" with the original as cause.
            if (canceled) {
                throw new IOException("Canceled", e);
            }
            throw e;
        } finally {
            // Runs on every outcome; clearing the field keeps a later cancel from touching this
            // finished connection.
            conn.disconnect();
            connection = null;
        }
    }

    @Override
    public void enqueue(final NetworkCallback callback) {
        // Any exception from execute, including the IllegalStateException of a second run, goes to
        // onFailure; an exception thrown by onResponse is only logged, so onFailure never follows
        // onResponse.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkResponse response;
                try {
                    response = execute();
                } catch (Exception e) {
                    callback.onFailure(HttpNetworkCall.this, e);
                    return;
                }
                try {
                    callback.onResponse(HttpNetworkCall.this, response);
                } catch (Exception e) {
                    ConsoleLog.e(TAG, "Error while handling the response of " + request, e);
                }
            }
        });
    }

    @Override
    public void cancel() {
        // The flag is set before the disconnect so execute sees it when the disconnect makes its
        // I/O fail.
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Keys and values are URL-encoded in UTF-8 and joined with '&' in map order; a null value
     * leaves "key=". Example: {q: "a b", x: null} gives "q=a+b&x=".
     */
    private static byte[] encodeForm(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=');
            if (field.getValue() != null) {
                form.append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return form.toString().getBytes("UTF-8");
    }

    /**
     * Returns null for a null stream; otherwise copies it in 8 KB chunks until end of stream and
     * closes it in every case.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Scans the ';'-separated parameters for charset= in any case and strips quotes, e.g.
     * text/html; Charset="ISO-8859-1" gives ISO-8859-1. Returns null when none is found or the
     * name is unknown, and Builder.body then keeps UTF-8.
     */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String param = part.trim();
                if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(param.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: the default one is kept
                    }
                }
            }
        }
        return null;
    }
}
