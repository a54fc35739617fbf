/*
 * Supplies the flag list used when nothing has been stored yet: the single feature VPAID,
 * disabled.
 */
package tv.melsadex.sdk.featureFlags;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class DefaultFeatureConfig {

    /**
     * The Default Feature config is used when no stored config is available.
     *
     * @return list of features that are implemented in this version
     */
    @NonNull
    static List<Feature> createDefaults() {
        List<Feature> defaults = new ArrayList<>();
        defaults.add(new Feature("VPAID",false));
        return defaults;
    }
}
