package com.google.firebase.database;

/** Stand-in for firebase-database's {@code DatabaseException}: a read or a value mapping that failed. */
public class DatabaseException extends RuntimeException {

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
