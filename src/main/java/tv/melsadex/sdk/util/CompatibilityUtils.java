package tv.melsadex.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Tells whether the device can run the SDK and which optional features it offers.
 */
public class CompatibilityUtils {

    /**
     * Lowest Android version the SDK runs on (Jelly Bean, API 16).
     */
    private static final int MIN_SDK_VERSION = 16;

    private static final String CHROME_PACKAGE = "com.android.chrome";

    /**
     * @return true when the Android version is supported by the SDK
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    /**
     * @return true when the ad placements can work on this device
     */
    public static boolean isCompatible() {
        return isSupported();
    }

    /**
     * @return true when Chrome offers the Custom Tabs service the SDK binds to
     */
    public static boolean isChromeCustomTabSupported(Context context) {
        if (context == null) {
            return false;
        }
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        serviceIntent.setPackage(CHROME_PACKAGE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        return services != null && !services.isEmpty();
    }
}
