package tv.melsadex.network;

import java.util.concurrent.TimeUnit;

/**
 * Makes the calls of the SDK; each call uses the timeout set at the moment it is created.
 */
public class NetworkClient {

    /**
     * System property pointing every backend host at another server (empty: the hosts themselves).
     */
    public static final String BACKEND_URL_SETTING = "backend.url";

    private static final int DEFAULT_TIMEOUT_MS = 10000;

    private int timeoutMs = DEFAULT_TIMEOUT_MS;

    /**
     * Connect and read timeout of the calls created afterwards.
     */
    public void setTimeout(long timeout, TimeUnit unit) {
        timeoutMs = (int) Math.min(Integer.MAX_VALUE, unit.toMillis(timeout));
    }

    public NetworkCall newCall(NetworkRequest request) {
        return new HttpNetworkCall(request, timeoutMs);
    }

    /**
     * The url actually requested for a backend url: with the setting {@value #BACKEND_URL_SETTING}
     * set, {@code http(s)://HOST/PATH?Q} becomes {@code ${backend.url}/HOST/PATH?Q}. Code of the
     * SDK loading a backend url by other means (WebView, player) goes through this method too.
     */
    public static String backendUrl(String url) {
        String base = System.getProperty(BACKEND_URL_SETTING, "");
        return base.isEmpty() || url == null || !url.matches("^https?://.*") ? url : url.replaceFirst("^https?://", base + "/");
    }
}
