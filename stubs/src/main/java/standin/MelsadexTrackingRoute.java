package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ad SDK's tracking and log servers (ad service: plain stand-in). Every GET or
 * POST answers 200 with an empty body; {@link StandInServer#requests()} records them and
 * {@link #posts()} keeps the POSTed forms. A path starting with {@code /fail} answers 500 the first
 * time it is asked and 200 afterwards, so that the SDK's retry of a failed tracking call shows.
 */
public final class MelsadexTrackingRoute implements StandInServer.Route {

    /** The hosts the SDK's tracking and log URLs name. */
    public static final String[] HOSTS = {"tracking.example", "log.sdk-vendor.example"};

    private final Set<String> failedOnce = Collections.synchronizedSet(new HashSet<>());
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        if (request.path.startsWith("/fail") && failedOnce.add(request.host + request.path + "?" + request.query)) {
            request.send(500, "text/plain", "failure asked by the path");
            return;
        }
        if ("POST".equals(request.method)) {
            posts.add(request.bodyText());
        }
        request.send(200, "text/plain", new byte[0]);
    }

    /** The bodies POSTed so far (url-encoded forms), oldest first. */
    public List<String> posts() {
        synchronized (posts) { return new ArrayList<>(posts); }
    }
}
