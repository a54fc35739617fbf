package com.batch.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.PerApp;

/**
 * Stand-in for the Batch push SDK's entry point {@code com.batch.android.Batch}: nothing is sent
 * anywhere; it keeps, for the running application, what the app sets (notification types, user
 * tags, attributes, identifier and events, the pushes it displayed), so the app's own push and
 * tagging code runs. The getters that read it back are the stand-in's own.
 * <p>A Batch push, here, is an intent with the extra {@value Push#EXTRA_PUSH_ID} (its payload:
 * see {@link BatchPushPayload}); the app's own extras ({@code title}, {@code msg}, …) sit beside it.
 */
public final class Batch {

    private static final String TAG = "Batch";

    /** What Batch keeps for one application. */
    static final class State {
        EnumSet<PushNotificationType> notificationTypes;
        final List<String> displayedPushes = new ArrayList<>();
        final Map<String, Set<String>> tags = new HashMap<>();
        final Map<String, Object> attributes = new HashMap<>();
        final List<String> events = new ArrayList<>();
        String identifier;

        Set<String> tags(String collection) {
            Set<String> set = tags.get(collection);
            if (set == null) tags.put(collection, set = new LinkedHashSet<>());
            return set;
        }
    }

    private static final PerApp<State> STATE = new PerApp<>(State::new);

    private Batch() {
    }

    static State user() {
        return STATE.get();
    }

    public static final class Push {

        /** The extra that makes an intent a Batch push (its id). */
        public static final String EXTRA_PUSH_ID = "batch_push_id";
        /** The extra {@link #appendBatchData} adds: the Batch data of the push an intent opens. */
        public static final String EXTRA_OPENED_PUSH = "batch_opened_push";

        private Push() {
        }

        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
            synchronized (Batch.class) {
                STATE.get().notificationTypes = types == null ? null : EnumSet.copyOf(types);
            }
        }

        /** The types last set, or null when the app never set any. */
        public static EnumSet<PushNotificationType> getNotificationsType(Context context) {
            synchronized (Batch.class) {
                EnumSet<PushNotificationType> types = STATE.get().notificationTypes;
                return types == null ? null : EnumSet.copyOf(types);
            }
        }

        /** True for a Batch push intent (one that carries {@value #EXTRA_PUSH_ID}). */
        public static boolean shouldDisplayPush(Context context, Intent intent) {
            return intent != null && intent.hasExtra(EXTRA_PUSH_ID);
        }

        /** Copies the push's Batch data onto the intent it opens (which is not itself a push). */
        public static void appendBatchData(Intent pushIntent, Intent target) {
            if (pushIntent == null || target == null || !pushIntent.hasExtra(EXTRA_PUSH_ID)) return;
            Bundle data = new Bundle();
            for (String key : new String[]{EXTRA_PUSH_ID, BatchPushPayload.EXTRA_DEEPLINK, BatchPushPayload.EXTRA_BIG_PICTURE}) {
                data.putString(key, pushIntent.getStringExtra(key));
            }
            target.putExtra(EXTRA_OPENED_PUSH, data);
        }

        public static void onNotificationDisplayed(Context context, Intent intent) {
            String id = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_ID);
            Log.d(TAG, "push displayed: " + id);
            synchronized (Batch.class) {
                STATE.get().displayedPushes.add(id);
            }
        }

        /** The ids of the pushes reported displayed, oldest first (stand-in only). */
        public static List<String> getDisplayedPushes() {
            synchronized (Batch.class) {
                return new ArrayList<>(STATE.get().displayedPushes);
            }
        }
    }

    public static final class User {

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        public static void trackEvent(String event) {
            trackEvent(event, null);
        }

        public static void trackEvent(String event, String label) {
            String tracked = label == null ? event : event + ":" + label;
            Log.d(TAG, "event " + tracked);
            synchronized (Batch.class) {
                STATE.get().events.add(tracked);
            }
        }

        /** The events tracked, as "name" or "name:label", oldest first (stand-in only). */
        public static List<String> getTrackedEvents() {
            synchronized (Batch.class) {
                return new ArrayList<>(STATE.get().events);
            }
        }

        /** The saved tags of a collection (stand-in only). */
        public static Set<String> getTags(String collection) {
            synchronized (Batch.class) {
                return Collections.unmodifiableSet(new LinkedHashSet<>(STATE.get().tags(collection)));
            }
        }

        /** The saved attributes (stand-in only). */
        public static Map<String, Object> getAttributes() {
            synchronized (Batch.class) {
                return new HashMap<>(STATE.get().attributes);
            }
        }

        /** The saved custom identifier, or null (stand-in only). */
        public static String getIdentifier() {
            synchronized (Batch.class) {
                return STATE.get().identifier;
            }
        }
    }
}
