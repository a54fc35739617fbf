package standin;

import java.io.IOException;

/**
 * The stand-in server with every backend of the app and the SDK registered for its hosts, pointed at by the
 * {@value StandInServer#SETTING} setting: what the tests and the start command call.
 */
public final class Backends {

    private Backends() { }

    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start();
        ContentRoute content = new ContentRoute();
        server.route(content, ContentRoute.HOSTS);
        server.route(new CustomerRoute(content), CustomerRoute.HOSTS);
        server.route(new RemoteConfigRoute(), RemoteConfigRoute.HOST);
        server.route(new RealtimeDatabaseRoute(), RealtimeDatabaseRoute.HOST);
        server.route(new TrackingRoute(), TrackingRoute.HOST);
        server.route(new MelsadexTrackingRoute(), MelsadexTrackingRoute.HOSTS);
        server.route(new AdServerRoute(), AdServerRoute.HOSTS);
        // further backends: server.route(new XxxRoute(), XxxRoute.HOSTS);
        return server.useAsBackend();
    }
}
