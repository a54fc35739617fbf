package standin;

import java.io.IOException;

/**
 * Stand-in for the conversion tracker that {@code com.lorlerex.tracking.LorlerexTrackingPlugin} pings
 * (its default host {@value #HOST}): a GET is answered 200 with no body; {@link StandInServer#requests()}
 * keeps each one with its query (a.si, a.cp, a.iid, a.opt…). Other methods get 405.
 */
public final class TrackingRoute implements StandInServer.Route {

    /** The plugin's default host ("webo" plus its tracker domain). */
    public static final String HOST = "webo.solution.tracker.example";

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        request.send("GET".equals(request.method) ? 200 : 405, null, new byte[0]);
    }
}
