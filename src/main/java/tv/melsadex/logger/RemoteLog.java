package tv.melsadex.logger;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.utils.DeviceUtility;

/**
 * Event log of the SDK sent to the log server. Each event is POSTed as a form holding the fields
 * of the two interceptors, the event name and its key/value pairs. Events sent with force are
 * always posted; the others only once the remote config has enabled the log
 * ({@code "remoteLog": {"enabled": true}}).
 */
public class RemoteLog {

    private static final String TAG = "RemoteLog";

    static final String LOG_URL = "https://log.sdk-vendor.example/event";

    private static final String CONFIG_KEY = "remoteLog";
    private static final String CONFIG_KEY_ENABLED = "enabled";

    private static final int TIMEOUT_MS = 7000;

    private static RemoteLog instance;

    private final Context context;
    private final NetworkFactory networkFactory;
    @Nullable
    private final NetworkClient networkClient;

    @Nullable
    private LogSettingsInterceptor interceptor;
    @Nullable
    private LogSettingsInterceptor additionalInterceptor;

    /**
     * Whether the events sent without force are posted; set by the remote config.
     */
    private volatile boolean enabled;

    public static synchronized RemoteLog getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteLog(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the instance made by {@link #getInstance(Context)}, null before
     */
    public static RemoteLog getInstance() {
        return instance;
    }

    private RemoteLog(Context context) {
        this.context = context;
        networkFactory = new NetworkFactory();
        networkClient = networkFactory.createNetworkClient();
        if (networkClient != null) {
            networkClient.setTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void setInterceptor(LogSettingsInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setAdditionalInterceptor(LogSettingsInterceptor interceptor) {
        this.additionalInterceptor = interceptor;
    }

    /**
     * Reads the log settings of the remote config; a config without them leaves them unchanged.
     */
    public void parseConfig(String json) {
        try {
            JSONObject config = new JSONObject(json).optJSONObject(CONFIG_KEY);
            if (config != null) {
                enabled = config.optBoolean(CONFIG_KEY_ENABLED, enabled);
            }
        } catch (Exception e) {
            ConsoleLog.w(TAG, "Could not parse remote log config: " + e);
        }
    }

    /**
     * @param event     event name
     * @param force     true to post the event even when the log is not enabled
     * @param keyValues keys followed by their values; a last key without a value is sent empty
     */
    public void sendEvent(String event, boolean force, Object... keyValues) {
        if (!force && !enabled) {
            return;
        }
        NetworkRequest.Builder builder = networkFactory.createNetworkRequestBuilder();
        if (networkClient == null || builder == null) {
            return;
        }

        MultipartForm form = new MultipartForm();
        if (interceptor != null) {
            interceptor.interceptPostRequest(form);
        }
        if (additionalInterceptor != null) {
            additionalInterceptor.interceptPostRequest(form);
        }
        form.map.put("event", event);
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = i + 1 < keyValues.length ? keyValues[i + 1] : null;
            form.map.put(String.valueOf(keyValues[i]), value == null ? "" : String.valueOf(value));
        }

        NetworkRequest request = builder
                .url(LOG_URL)
                .post(form.map)
                .header("User-Agent", DeviceUtility.getDeviceUserAgent(context))
                .build();
        networkClient.newCall(request).enqueue(new NetworkCallback() {
            @Override
            public void onFailure(NetworkCall call, Exception e) {
                ConsoleLog.w(TAG, "Could not send the log event: " + e);
            }

            @Override
            public void onResponse(NetworkCall call, NetworkResponse response) {
                if (!response.isSuccessful()) {
                    ConsoleLog.w(TAG, "Log server answered " + response.code());
                }
                response.body().close();
            }
        });
    }
}
