package com.google.firebase.database;

import standin.PerApp;

/**
 * Stand-in for firebase-database's {@code FirebaseDatabase}: hands {@link DatabaseReference}s to
 * nodes that are read from the stand-in server (see {@link DatabaseReference}). One per application.
 */
public class FirebaseDatabase {

    private static final PerApp<FirebaseDatabase> INSTANCE = new PerApp<>(FirebaseDatabase::new);

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE.get();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
