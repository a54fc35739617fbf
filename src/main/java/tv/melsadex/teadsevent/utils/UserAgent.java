package tv.melsadex.teadsevent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

/**
 * This class contains methods which provide the User Agent.
 */

public class UserAgent {

    /**
     * An Application package name.
     */
    private static String packageName;

    /**
     * An Application version name.
     */
    private static String versionName;

    /**
     * A User Agent string.
     */
    private static String userAgent;

    /**
     * Method for checking if the Application has a connection available.
     *
     * @param context the Application context.
     * @return true if the Application has a connection, else return false.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Get the User Agent to make request on native SDK.
     *
     * @param context the Application context.
     * @return the User Agent string.
     */
    public static String getUserAgent(@Nullable Context context) {
        if (context != null || userAgent != null) {
            if (userAgent == null) {
                userAgent = System.getProperty("http.agent") + " " + getPackageName(context) + "/" + getVersionName(context);
            }

            return userAgent;
        } else {
            return System.getProperty("http.agent");
        }
    }

    /**
     * Get the package name of the Application.
     *
     * @param context the Application context.
     * @return the Application package name.
     */
    public static String getPackageName(Context context) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }

        return packageName;
    }

    /**
     * Get the version name of the application.
     *
     * @param context Context to access the PackageManager and get the PackageInfo object
     * @return the version name or ? if version name cannot be retrieved.
     */
    public static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "?";
            }
        }

        return versionName;
    }

}
