package tv.melsadex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * Facts about the device and the host application sent with ad requests, logs and tracking macros.
 */
public class DeviceUtility {

    private static final String ENVIRONMENT = "prod";

    /**
     * User agent of the device's WebView, read once with a context (on the main thread) and kept for
     * the calls made later without one.
     */
    private static String userAgent;

    public static String getDeviceUserAgent(@Nullable Context context) {
        if (userAgent == null && context != null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = null;
            }
        }
        return userAgent != null ? userAgent : System.getProperty("http.agent");
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the mobile network operator name, empty when there is none
     */
    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        return carrier != null ? carrier : "";
    }

    /**
     * @return the SIM country, else the country of the device's locale
     */
    public static String getCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = getLocale(context).getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    public static String getDeviceLocale(Context context) {
        return getLocale(context).toString();
    }

    /**
     * @return "wifi", "mobile", ... for the active network, "offline" without one
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "offline";
        }
        return networkInfo.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * @return the maker of the device
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * @return "tablet" for a screen of 600dp and more on its smallest side, else "phone"
     */
    public static String getAppDeviceFamily(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getEnvironement() {
        return ENVIRONMENT;
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale != null ? configuration.locale : Locale.getDefault();
    }
}
