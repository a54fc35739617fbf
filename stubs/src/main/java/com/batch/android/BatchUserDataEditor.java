/*
 * Queues each tag, attribute and identifier change as a deferred action; save() runs them in order
 * under the Batch class lock, then empties the queue.
 */
package com.batch.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Batch push SDK's {@code BatchUserDataEditor}: collects tag, attribute and
 * identifier changes; {@link #save()} applies them to what {@link Batch.User} keeps.
 */
public class BatchUserDataEditor {

    private final List<Runnable> changes = new ArrayList<>();

    BatchUserDataEditor() {
    }

    public BatchUserDataEditor addTag(final String collection, final String tag) {
        changes.add(() -> Batch.user().tags(collection).add(tag));
        return this;
    }

    public BatchUserDataEditor removeTag(final String collection, final String tag) {
        changes.add(() -> Batch.user().tags(collection).remove(tag));
        return this;
    }

    public BatchUserDataEditor setAttribute(final String key, final boolean value) {
        changes.add(() -> Batch.user().attributes.put(key, value));
        return this;
    }

    public BatchUserDataEditor setAttribute(final String key, final String value) {
        changes.add(() -> Batch.user().attributes.put(key, value));
        return this;
    }

    public BatchUserDataEditor removeAttribute(final String key) {
        changes.add(() -> Batch.user().attributes.remove(key));
        return this;
    }

    public BatchUserDataEditor setIdentifier(final String identifier) {
        changes.add(() -> Batch.user().identifier = identifier);
        return this;
    }

    public void save() {
        synchronized (Batch.class) {
            for (Runnable change : changes) change.run();
        }
        changes.clear();
    }
}
