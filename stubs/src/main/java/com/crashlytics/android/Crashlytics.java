package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import standin.PerApp;

/**
 * Stand-in for Fabric Crashlytics' {@code com.crashlytics.android.Crashlytics}: no crash report
 * is sent; the custom keys the app sets are logged and kept for the running application.
 */
public class Crashlytics {

    private static final PerApp<Map<String, String>> KEYS = new PerApp<>(HashMap::new);

    public static void setString(String key, String value) {
        Log.d("Crashlytics", key + " = " + value);
        synchronized (KEYS) {
            KEYS.get().put(key, value);
        }
    }

    /** The custom keys set so far (stand-in only). */
    public static Map<String, String> getKeys() {
        synchronized (KEYS) {
            return new HashMap<>(KEYS.get());
        }
    }
}
