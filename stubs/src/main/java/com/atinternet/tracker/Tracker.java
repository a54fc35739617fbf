package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.PerApp;

/**
 * Stand-in for the AT Internet (Xiti) tracker's {@code com.atinternet.tracker.Tracker}: nothing is
 * sent to AT Internet. It keeps its configuration, and each hit the app sends (a screen view, a
 * touch or navigation gesture, with the pending custom variables and the identified visitor) is
 * logged and kept, for the running application, as a line of text (see {@link #getSentHits()}).
 */
public class Tracker {

    private static final String TAG = "ATTracker";
    private static final PerApp<List<String>> HITS = new PerApp<>(ArrayList::new);

    private final Map<String, Object> config = new HashMap<>();
    final Map<Integer, String> pendingCustomVars = new LinkedHashMap<>();
    String visitor;

    public Tracker(Context context) {
    }

    public void setConfig(HashMap<String, Object> configuration, boolean override, SetConfigCallback callback) {
        if (override) config.clear();
        config.putAll(configuration);
        if (callback != null) callback.setConfigEnd();
    }

    public CustomVars CustomVars() {
        return new CustomVars(this);
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    public IdentifiedVisitor IdentifiedVisitor() {
        return new IdentifiedVisitor(this);
    }

    /** Records one hit: "kind chapter1::chapter2::chapter3::name level2=N [xI=value…] [visitor=…]". */
    void send(String kind, String fullName, int level2) {
        StringBuilder hit = new StringBuilder(kind).append(' ').append(fullName).append(" level2=").append(level2);
        for (Map.Entry<Integer, String> var : pendingCustomVars.entrySet()) {
            hit.append(" x").append(var.getKey()).append('=').append(var.getValue());
        }
        pendingCustomVars.clear();
        if (visitor != null) hit.append(" visitor=").append(visitor);
        Log.d(TAG, "hit " + hit + " (site " + config.get("site") + ")");
        synchronized (HITS) {
            HITS.get().add(hit.toString());
        }
    }

    static String fullName(String name, String... chapters) {
        StringBuilder full = new StringBuilder();
        for (String chapter : chapters) {
            if (chapter != null && !chapter.isEmpty()) full.append(chapter).append("::");
        }
        return full.append(name).toString();
    }

    /** The configuration set so far (stand-in only). */
    public Map<String, Object> getConfig() {
        return new HashMap<>(config);
    }

    /** Every hit sent by any tracker of the running application, oldest first (stand-in only). */
    public static List<String> getSentHits() {
        synchronized (HITS) {
            return new ArrayList<>(HITS.get());
        }
    }
}
