package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.PerApp;
import standin.RemoteConfigRoute;
import standin.StandInFetch;

/**
 * Stand-in for firebase-config's {@code FirebaseRemoteConfig} (the 16.x API the app calls): a
 * small working replacement.
 * <ul>
 * <li>{@link #setDefaults(int)} reads the app's defaults XML ({@code <defaultsMap><entry><key/><value/>})
 * through the application's resources;</li>
 * <li>{@link #fetch(long)} reads the values the stand-in server serves
 * ({@code GET ${backend.url}/}{@value RemoteConfigRoute#HOST}{@value RemoteConfigRoute#PATH}, a JSON
 * object of key → value; a value that is not a string is taken as its JSON text) on a background
 * thread, and returns a play-services {@link Task} that fails when there is no backend or no
 * answer;</li>
 * <li>{@link #activateFetched()} makes the last fetched values the active ones;</li>
 * <li>the getters answer the active value, else the default, else {@code ""}, {@code 0}, {@code false}.</li>
 * </ul>
 * One instance per application.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final PerApp<FirebaseRemoteConfig> INSTANCE = new PerApp<>(FirebaseRemoteConfig::new);

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE.get();
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                synchronized (FirebaseRemoteConfig.this) {
                    return settings;
                }
            }
        };
    }

    /** Reads the defaults from an XML resource of the application ({@code R.xml.…}). */
    public void setDefaults(int resourceId) {
        Context context = PerApp.application();
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) read.put(key, value == null ? "" : value);
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setDefaults: cannot read the defaults resource", e);
            return;
        }
        synchronized (this) {
            defaults.putAll(read);
        }
    }

    /** Fetches the served values; they count once {@link #activateFetched()} is called. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.call(StandInFetch.EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String body = StandInFetch.get(RemoteConfigRoute.HOST, RemoteConfigRoute.PATH);
                JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                Map<String, String> values = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    JsonElement value = entry.getValue();
                    values.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                return null;
            }
        });
    }

    /** Makes the last fetched values active; false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
