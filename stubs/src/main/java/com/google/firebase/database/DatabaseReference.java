package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import standin.RealtimeDatabaseRoute;
import standin.StandInFetch;

/**
 * Stand-in for firebase-database's {@code DatabaseReference}: a node path.
 * {@link #addValueEventListener} reads the node once from the stand-in server
 * ({@code GET ${backend.url}/}{@value RealtimeDatabaseRoute#HOST}{@code /<path>.json}) on a
 * background thread, then calls the listener on the main looper: {@code onDataChange} with the
 * node's value, or {@code onCancelled} when there is no backend or no answer.
 */
public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        StandInFetch.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = StandInFetch.get(RealtimeDatabaseRoute.HOST, "/" + path + ".json");
                    final DataSnapshot snapshot = new DataSnapshot(path, new JsonParser().parse(body));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(e));
                        }
                    });
                }
            }
        });
        return listener;
    }
}
