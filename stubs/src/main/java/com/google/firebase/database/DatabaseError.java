package com.google.firebase.database;

/** Stand-in for firebase-database's {@code DatabaseError}: why a read was cancelled. */
public class DatabaseError {

    private final Exception cause;

    DatabaseError(Exception cause) {
        this.cause = cause;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + cause.getMessage(), cause);
    }
}
