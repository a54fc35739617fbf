package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Firebase Remote Config backend, as the firebase-config stand-in
 * ({@code com.google.firebase.remoteconfig.FirebaseRemoteConfig.fetch}) asks it:
 * {@code GET /remote-config} on host {@value #HOST} answers the data file
 * {@code standin/remote-config.json}, one JSON object of key → value, with the values
 * {@link #set} in the console (here: by a test or the start command) over it.
 */
public final class RemoteConfigRoute implements StandInServer.Route {

    public static final String HOST = "remoteconfig.firebase.example";
    public static final String PATH = "/remote-config";

    private final Map<String, String> values = new ConcurrentHashMap<>();

    /** Publishes a value (a string, as the console has them) over the data file's; fetches from now on get it. */
    public RemoteConfigRoute set(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        byte[] data = StandInServer.data("remote-config.json");
        if (!"GET".equals(request.method) || !PATH.equals(request.path) || data == null) {
            request.send(404, "text/plain", "no remote config here");
            return;
        }
        JsonObject json = new JsonParser().parse(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, String> value : values.entrySet()) {
            json.addProperty(value.getKey(), value.getValue());
        }
        request.json(200, json.toString());
    }
}
