/*
 * Holds one named feature flag and whether it is on.
 */
package tv.melsadex.sdk.featureFlags;

class Feature {

    Feature(String name, boolean isEnabled) {
        this.name = name;
        this.enabled = isEnabled;
    }

    String name;
    boolean enabled;
}
