package com.google.firebase.database;

/** Stand-in for firebase-database's {@code ValueEventListener}: told a node's value or the read error. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
