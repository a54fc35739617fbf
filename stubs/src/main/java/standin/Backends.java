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
        // remote config and realtime database (branch stubs-a): server.route(new RemoteConfigRoute(), ...);
        // ad server, tracking and SDK remote config (SDK developers): server.route(new AdServerRoute(), ...);
        return server.useAsBackend();
    }
}
