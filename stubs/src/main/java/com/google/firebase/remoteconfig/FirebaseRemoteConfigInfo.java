package com.google.firebase.remoteconfig;

/**
 * Stand-in for firebase-config's {@code FirebaseRemoteConfigInfo}: what
 * {@link FirebaseRemoteConfig#getInfo()} tells about the instance, here its current settings.
 */
public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
