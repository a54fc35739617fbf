package com.google.firebase.database;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import standin.PerApp;
import standin.RealtimeDatabaseRoute;
import standin.StandInFetch;

/**
 * Stand-in for firebase-database's {@code DatabaseReference}: a node path.
 * {@link #addValueEventListener} reads the node from the stand-in server
 * ({@code GET ${backend.url}/}{@value RealtimeDatabaseRoute#HOST}{@code /<path>.json}) on a
 * background thread, then calls the listener on the main looper: {@code onDataChange} with the
 * node's value, or {@code onCancelled} when there is no backend or no answer. Like the real
 * database, it then keeps the listener told of the node's changes: it reads the node again every
 * {@link #POLL_MS} ms (on the main looper's clock) and calls {@code onDataChange} when the value
 * differs; a failed later read changes nothing. It stops when the application is gone, or when
 * {@link #removeEventListener} takes the listener off the node.
 */
public class DatabaseReference {

    /** How often a listened node is read again (the real database pushes its changes). */
    public static final long POLL_MS = 2000;

    /** The listeners kept told, on any reference to their node. */
    private static final java.util.List<Listening> LISTENING = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Listening listening = new Listening(listener);
        LISTENING.add(listening);
        listening.read();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        for (Listening listening : LISTENING) {
            if (listening.listener == listener && listening.path().equals(path)) LISTENING.remove(listening);
        }
    }

    /** One listener: its reads, and the value it was last told. */
    private final class Listening implements Runnable {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Application app = PerApp.application();
        private final ValueEventListener listener;
        private String last;

        Listening(ValueEventListener listener) {
            this.listener = listener;
        }

        String path() {
            return path;
        }

        void read() {
            StandInFetch.EXECUTOR.execute(this);
        }

        @Override
        public void run() {
            JsonElement value = null;
            String body = null;
            Exception error = null;
            try {
                body = StandInFetch.get(RealtimeDatabaseRoute.HOST, "/" + path + ".json");
                value = new JsonParser().parse(body);
            } catch (Exception e) {
                error = e;
            }
            final JsonElement read = value;
            final String text = body;
            final Exception failure = error;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (PerApp.application() != app || !LISTENING.contains(Listening.this)) return;
                    boolean first = last == null;
                    if (failure != null) {
                        if (first) {
                            listener.onCancelled(new DatabaseError(failure));
                            return;
                        }
                    } else if (!text.equals(last)) {
                        last = text;
                        listener.onDataChange(new DataSnapshot(path, read));
                    }
                    main.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PerApp.application() == app && LISTENING.contains(Listening.this)) read();
                        }
                    }, POLL_MS);
                }
            });
        }
    }
}
