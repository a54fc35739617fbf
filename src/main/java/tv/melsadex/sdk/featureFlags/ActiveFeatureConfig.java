/*
 * Keeps the feature flag list for this SDK build and persists it in private SharedPreferences. On
 * construction it loads the last stored list, falling back to the built-in defaults when nothing
 * is stored. A remote JSON config passed to updateConfig is reduced to one flag per feature by
 * matching each feature's version keys against VERSION_TAG, and a successful parse replaces both
 * the stored and the in-memory list.
 */
package tv.melsadex.sdk.featureFlags;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;

class ActiveFeatureConfig {
    private static String logTag = "ActiveFeatureConfig";
    /**
     * Version that remote version keys are matched against; a key applies only if its dotted
     * segments line up with these.
     */
    private final static String VERSION_TAG = Constants.SDK_VERSION;

    private final static String FEATURE_KEY_REMOTE = "featureAndroid";
    private final static String SHARED_PREFS_FILE = "MelsadexActiveFeatureConfigFile";
    private final static String SHARED_PREFS_KEY_ACTIVE_FEATURES = "MelsadexActiveFeatureConfigKey";

    private List<Feature> features;
    private Context context;

    ActiveFeatureConfig(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        // readStoredConfig returns null when there is no context or no stored JSON, the case
        // handled below.
        this.features = readStoredConfig();
        if (features == null) {
            //if we could not fetch a config from storage we use the implemented defaults
            features = DefaultFeatureConfig.createDefaults();
        }
    }

    @NonNull
    List<Feature> getFeatures(){
        if (features == null) {
            // this should not happen - we store just defaults at worst
            features = new ArrayList<>();
        }
        return features;
    }

    void updateConfig(@NonNull String json) {
        List<Feature> newFeatures = parseRemoteConfig(json);
        // A null result means the JSON was unusable, so the previous list stays; an empty but
        // non-null list still supersedes it, and every lookup then returns false.
        if (newFeatures != null) {
            //Supersede stored configuration
            storeConfig(newFeatures);
            features = newFeatures;
        }
    }

    /**
     * Expecting a previously stored json in shared preferences.
     * Returns null if nothing is stored.
     */
    @Nullable
    private List<Feature> readStoredConfig() {
        String json = null;
        List<Feature> storedFeatures = null;

        if (context != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
            json = sharedPrefs.getString(SHARED_PREFS_KEY_ACTIVE_FEATURES, null);
        }

        if (!TextUtils.isEmpty(json)) {
            storedFeatures = new ArrayList<>();
            Gson gson = new Gson();
            try {
                JsonReader jsonReader = new JsonReader(new StringReader(json));
                JsonElement gsonElement = new JsonParser().parse(jsonReader);

                for (JsonElement e : gsonElement.getAsJsonArray()) {
                    storedFeatures.add(gson.fromJson(e, Feature.class));
                }
                jsonReader.close();
            } catch (Exception e) {
                ConsoleLog.w(logTag, "Could not parse stored config: " + e);
            }
        }
        return storedFeatures;
    }

    private void storeConfig(@Nullable List<Feature> active) {
        if (active != null && context != null) {

            Gson gsonBuilder = new Gson();
            String json = gsonBuilder.toJson(active);

            SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(SHARED_PREFS_KEY_ACTIVE_FEATURES, json);
            // apply writes in the background, so lookups rely on the in-memory list set right
            // after this call.
            editor.apply();
        }
    }

    /**
     * Parse the received json to create a list of active features that this SDK version supports.
     *
     * @param json remote configuration json
     * @return a list of currently active features which can be empty, or null if the json is
     * empty or could not be parsed
     */
    @Nullable
    private List<Feature> parseRemoteConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<Feature> remoteConfigFallback = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONObject throws when the key is missing or is not an object, which ends in the
            // catch and a null result rather than an empty list.
            JSONObject androidFeatures = jsonObject.getJSONObject(FEATURE_KEY_REMOTE);

            Iterator<String> features = androidFeatures.keys();

            remoteConfigFallback = new ArrayList<>();

            while (features.hasNext()) {
                String currentKey = features.next();
                // Each feature maps version keys to a boolean; a non-object entry here or a
                // non-boolean value below throws and discards the whole config.
                JSONObject fallbacks = androidFeatures.getJSONObject(currentKey);

                Iterator<String> fallback = fallbacks.keys();

                int bestFitIndex = -1; //longest matching version key wins
                Feature bestFit = null;
                while (fallback.hasNext()) { //versions and fallback value
                    String currentVersion = fallback.next();
                    // Specificity is the key's character count, not counting a trailing '*'; an
                    // empty key makes the substring below throw and discards the whole config.
                    int minRequiredVersionSegments = currentVersion.length();

                    //remove wildcard '*' from length count
                    String lastChar = currentVersion.substring(minRequiredVersionSegments - 1);
                    if (lastChar.equals("*")) {
                        minRequiredVersionSegments -= 1;
                    }

                    // The strict comparison keeps the first key seen on ties. With tag 2.3.17, the
                    // keys "*" (0), "2.*" (2), "2.3.*" (4) and "2.3.17" (6) all match, so "2.3.17"
                    // wins; "2.4.*" fails to match.
                    if (bestFitIndex < minRequiredVersionSegments && isVersionMatch(VERSION_TAG, currentVersion)) {
                        bestFitIndex = minRequiredVersionSegments;
                        bestFit = new Feature(currentKey, fallbacks.getBoolean(currentVersion));
                    }
                }

                // Features with no matching key are left out of the list and so read as disabled.
                if (bestFit != null) {
                    remoteConfigFallback.add(bestFit);
                }
            }
        } catch (Exception e) {
            ConsoleLog.w(logTag, "Could not parse remote config: " + e);
            remoteConfigFallback = null;
        }
        return remoteConfigFallback;
    }

    private boolean isVersionMatch(@NonNull String parsedResponseVersionString, @NonNull String currentVersionString) {
        String[] parsedResponseVersion = parsedResponseVersionString.split("\\.");
        String[] currentVersion = currentVersionString.split("\\.");

        return matchesVersionSegments(parsedResponseVersion, currentVersion);
    }

    private boolean matchesVersionSegments(String[] parsedResponseVersion, String[] currentVersion) {
        if (currentVersion.length == 0 || parsedResponseVersion.length == 0) {
            return false;
        }

        // && binds tighter than ||: a final "*" matches whatever tag segments remain, while a
        // plain final segment must equal the tag's last one with none left over, so "2.*" matches
        // 2.3.17 but "2.3" does not.
        if (currentVersion.length == 1 && (currentVersion[0].equals("*") || currentVersion[0].equals(parsedResponseVersion[0]) && parsedResponseVersion.length == 1)) {
            return true;
        }

        // Equal leading segments are dropped from both arrays and the rest compared; if the key
        // runs out first, the length-zero check returns false.
        if (currentVersion[0].equals(parsedResponseVersion[0])) {
            return matchesVersionSegments(Arrays.copyOfRange(parsedResponseVersion, 1, parsedResponseVersion.length), Arrays.copyOfRange(currentVersion, 1, currentVersion.length));
        }
        return false;
    }
}
