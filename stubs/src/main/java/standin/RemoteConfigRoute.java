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
 * {@code standin/remote-config.json}, one JSON object of key → value, with the values published
 * in the console over it: here the system properties {@value #PROPERTY_PREFIX}KEY=VALUE (e.g. given to
 * the start command) and the values a test {@link #set}.
 */
public final class RemoteConfigRoute implements StandInServer.Route {

    public static final String HOST = "remoteconfig.firebase.example";
    public static final String PATH = "/remote-config";
    /** Prefix of the system properties that publish a value: {@code -Dremoteconfig.and_mob_display_toaster=true}. */
    public static final String PROPERTY_PREFIX = "remoteconfig.";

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
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX)) json.addProperty(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            json.addProperty(value.getKey(), value.getValue());
        }
        request.json(200, json.toString());
    }
}
