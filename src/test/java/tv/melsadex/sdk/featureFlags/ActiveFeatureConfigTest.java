package tv.melsadex.sdk.featureFlags;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote config's feature flags are kept for this SDK version and read back. */
@RunWith(RobolectricTestRunner.class)
public class ActiveFeatureConfigTest {

    @Test
    public void flagOfTheLongestMatchingVersionIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("VPAID=false", flags(new ActiveFeatureConfig(context)));

        new ActiveFeatureConfig(context).updateConfig("{\"featureAndroid\":{"
                + "\"VPAID\":{\"*\":false,\"2.*\":false,\"2.3.*\":true,\"2.3\":false,\"2.4.*\":false},"
                + "\"Other\":{\"3.*\":true}}}");

        assertEquals("VPAID=true", flags(new ActiveFeatureConfig(context)));
    }

    private static String flags(ActiveFeatureConfig config) {
        StringBuilder flags = new StringBuilder();
        for (Feature feature : config.getFeatures()) {
            flags.append(flags.length() > 0 ? "," : "").append(feature.name).append('=').append(feature.enabled);
        }
        return flags.toString();
    }
}
