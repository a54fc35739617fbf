package standin;

import java.io.IOException;

/**
 * Stand-in for the Firebase Realtime Database backend, as the firebase-database stand-in
 * ({@code com.google.firebase.database.DatabaseReference.addValueEventListener}) asks it:
 * {@code GET /<node>.json} on host {@value #HOST} answers the data file
 * {@code standin/rtdb/<node>.json}, or {@code null} for a node that holds nothing.
 */
public final class RealtimeDatabaseRoute implements StandInServer.Route {

    public static final String HOST = "rtdb.firebase.example";

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        if (!"GET".equals(request.method) || !request.path.endsWith(".json")) {
            request.send(404, "text/plain", "not a node");
            return;
        }
        byte[] node = StandInServer.data("rtdb" + request.path);
        request.json(200, node == null ? "null" : new String(node, java.nio.charset.StandardCharsets.UTF_8));
    }
}
