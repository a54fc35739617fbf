/*
 * Answers network questions through ConnectivityManager: whether the active network is connected,
 * whether it is also fast according to its type and mobile subtype, and whether any network is
 * available at all. Each public method looks up the service itself and returns false when the
 * service or the network info is missing.
 */
package com.zenlano.lib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * État du réseau
 */
public class Connectivity {

    public static final String TAG = Connectivity.class.getSimpleName();

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and callers treat
        // null as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return true quand un réseau est connecté
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return true quand le réseau connecté est rapide (wifi, 3G ou mieux)
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // isConnected is checked first, so a network of a fast type that is not connected still
        // gives false.
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    /**
     * @return true quand un réseau (wifi ou données) est activé, même sans connexion
     */
    public static boolean isDataEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Checks every network, not only the active one; the first available network makes the
            // method return true.
            for (NetworkInfo info : cm.getAllNetworkInfo()) {
                if (info != null && info.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isConnectionFast(int type, int subType) {
        // Wifi and ethernet always count as fast.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                // These five mobile subtypes count as slow; every other subtype, including unknown
                // ones, counts as fast.
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                default:
                    return true;
            }
        }
        // Any other network type counts as slow.
        return false;
    }
}
