package standin;

import java.io.IOException;

/**
 * Stand-in for the Firebase Remote Config backend, as the firebase-config stand-in
 * ({@code com.google.firebase.remoteconfig.FirebaseRemoteConfig.fetch}) asks it:
 * {@code GET /remote-config} on host {@value #HOST} answers the data file
 * {@code standin/remote-config.json}, one JSON object of key → value.
 */
public final class RemoteConfigRoute implements StandInServer.Route {

    public static final String HOST = "remoteconfig.firebase.example";
    public static final String PATH = "/remote-config";

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        byte[] values = StandInServer.data("remote-config.json");
        if (!"GET".equals(request.method) || !PATH.equals(request.path) || values == null) {
            request.send(404, "text/plain", "no remote config here");
        } else {
            request.send(200, "application/json; charset=utf-8", values);
        }
    }
}
