package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Stand-in for firebase-database's {@code DataSnapshot}: a node's JSON value;
 * {@link #getValue(Class)} maps it with Gson ({@code null} for an empty node), and a value that
 * does not fit the class throws {@link DatabaseException}.
 */
public class DataSnapshot {

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null || value.isJsonNull()) return null;
        try {
            return new Gson().fromJson(value, valueType);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            throw new DatabaseException("Failed to convert node " + key + " to " + valueType.getName(), e);
        }
    }
}
