package com.batch.android;

/** Stand-in for the Batch push SDK's {@code PushNotificationType}: how a push may notify the user. */
public enum PushNotificationType {
    NONE,
    ALERT,
    LIGHTS,
    SOUND,
    VIBRATE
}
