package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Firebase Realtime Database backend, as the firebase-database stand-in
 * ({@code com.google.firebase.database.DatabaseReference.addValueEventListener}) asks it:
 * {@code GET /<node>.json} on host {@value #HOST} answers the node's value: the one last
 * {@link #set}, else the data file {@code standin/rtdb/<node>.json}, else {@code null} for a node
 * that holds nothing.
 */
public final class RealtimeDatabaseRoute implements StandInServer.Route {

    public static final String HOST = "rtdb.firebase.example";

    private final Map<String, String> nodes = new ConcurrentHashMap<>();

    /** Changes a node's value (JSON), as an edit in the database would; listeners see it at their next read. */
    public void set(String node, String json) {
        nodes.put("/" + node + ".json", json);
    }

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        if (!"GET".equals(request.method) || !request.path.endsWith(".json")) {
            request.send(404, "text/plain", "not a node");
            return;
        }
        String set = nodes.get(request.path);
        byte[] node = set != null ? set.getBytes(StandardCharsets.UTF_8) : StandInServer.data("rtdb" + request.path);
        request.json(200, node == null ? "null" : new String(node, StandardCharsets.UTF_8));
    }
}
