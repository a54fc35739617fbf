package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * How the library stand-ins that read from a backend (firebase-config, firebase-database) reach
 * the stand-in server: {@code GET ${backend.url}/HOST/PATH}, on one background thread. With the
 * setting {@value StandInServer#SETTING} empty there is no backend, and the read fails.
 */
public final class StandInFetch {

    /** The thread the reads run on (a daemon: it never keeps the JVM alive). */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in-fetch");
        t.setDaemon(true);
        return t;
    });

    private StandInFetch() {}

    /** The body of {@code GET ${backend.url}/host/path}; IOException when unset, unreachable or not 200. */
    public static String get(String host, String path) throws IOException {
        String base = System.getProperty(StandInServer.SETTING, "");
        if (base.isEmpty()) throw new IOException("no backend: the setting " + StandInServer.SETTING + " is empty");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + host + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != 200) throw new IOException("GET /" + host + path + ": HTTP " + status);
            try (InputStream in = connection.getInputStream()) {
                return new String(StandInServer.readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
