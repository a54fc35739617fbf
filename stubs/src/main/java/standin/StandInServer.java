package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backends the app and the SDK call (content API, customer API, ad server,
 * tracking): one JDK HttpServer on a free loopback port, started in-process by the start command
 * and by the tests. With the setting {@code backend.url} (a system property, empty by default) set
 * to {@link #url()}, a request for {@code https://HOST/PATH?Q} reaches this server as
 * {@code /HOST/PATH?Q}; each backend registers a {@link Route} for its hosts.
 */
public final class StandInServer {

    /** The setting that points the app's and the SDK's backend hosts at this machine. */
    public static final String SETTING = "backend.url";

    /** One backend: answers the requests for the hosts it was registered with. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    /** A request as a backend sees it. */
    public static final class Request {
        /** path: the original path, with its leading slash, without the query */
        public final String method, host, path, query;
        public final byte[] body;
        public final HttpExchange exchange;
        public final StandInServer server;

        Request(StandInServer server, HttpExchange exchange, String host, String path, String query, byte[] body) {
            this.server = server; this.exchange = exchange; this.method = exchange.getRequestMethod();
            this.host = host; this.path = path; this.query = query; this.body = body;
        }

        public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

        /** A query or form parameter, URL-decoded, or null. */
        public String param(String name) {
            for (String src : new String[]{query, "application/x-www-form-urlencoded".equals(contentType()) ? bodyText() : null}) {
                if (src == null) continue;
                for (String pair : src.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    if (decode(k).equals(name)) return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        private String contentType() {
            String type = header("Content-Type");
            return type == null ? null : type.split(";")[0].trim();
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(data); }
        }

        public void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void json(int status, String json) throws IOException { send(status, "application/json; charset=utf-8", json); }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(HttpServer http) { this.http = http; }

    /** Starts a server on a free loopback port, with no backend registered yet. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StandInServer server = new StandInServer(http);
        http.createContext("/", server::dispatch);
        http.start();
        return server;
    }

    /** Registers a backend for these hosts (as the code names them, e.g. {@code api.news.example}). */
    public StandInServer route(Route route, String... hosts) {
        for (String host : hosts) routes.put(host, route);
        return this;
    }

    /** The registered backend of this class (e.g. to get a {@link CustomerRoute} token in a test), or null. */
    public <T extends Route> T route(Class<T> type) {
        for (Route route : routes.values()) if (type.isInstance(route)) return type.cast(route);
        return null;
    }

    /** Points the app and the SDK at this server (sets the {@value #SETTING} setting). */
    public StandInServer useAsBackend() {
        System.setProperty(SETTING, url());
        return this;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** The URL the app would ask this server for, for {@code https://host/path}. */
    public String urlFor(String host, String path) { return url() + "/" + host + path; }

    /** Every request received, as "METHOD /host/path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public void stop() {
        if (url().equals(System.getProperty(SETTING))) System.clearProperty(SETTING);
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            // a URL this server served (images) sent through the backend.url rule again
            String self = "/127.0.0.1:" + http.getAddress().getPort() + "/";
            while (raw.startsWith(self)) raw = raw.substring(self.length() - 1);
            requests.add(exchange.getRequestMethod() + " " + raw + (query == null ? "" : "?" + query));
            int slash = raw.indexOf('/', 1);
            String host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            String path = slash < 0 ? "/" : raw.substring(slash);
            Route route = routes.get(host);
            Request request = new Request(this, exchange, host, path, query, readAll(exchange.getRequestBody()));
            if (route == null) request.send(404, "text/plain", "no stand-in for host " + host);
            else route.handle(request);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static String decode(String s) {
        try { return java.net.URLDecoder.decode(s, "UTF-8"); } catch (java.io.UnsupportedEncodingException e) { return s; }
    }

    /** Reads a data file shipped under {@code stubs/src/main/resources/standin/}, or null. */
    public static byte[] data(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
