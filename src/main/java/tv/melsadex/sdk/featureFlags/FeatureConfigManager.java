/*
 * Process-wide entry point for feature flags: one instance owns an ActiveFeatureConfig, answers
 * lookups by name and treats unknown names as disabled.
 */
package tv.melsadex.sdk.featureFlags;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class FeatureConfigManager {

    private static FeatureConfigManager instance;

    private ActiveFeatureConfig activeConfig;

    public static FeatureConfigManager getInstance(Context context) {
        // Only the context from the first call is used; later calls return the same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new FeatureConfigManager(context);
        }
        return instance;
    }

    private FeatureConfigManager(Context context) {
        activeConfig = new ActiveFeatureConfig(context);
    }

    public void updateConfig(@Nullable String json) {
        if (!TextUtils.isEmpty(json)) {
            activeConfig.updateConfig(json);
        }
    }

    public boolean isFeatureEnabled(String feature) {
        for (Feature f : activeConfig.getFeatures()) {
            if (f.name.equals(feature)) {
                return f.enabled;
            }
        }
        return false;
    }
}
