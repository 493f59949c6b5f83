/*
 * Static queries on the active network taken from ConnectivityManager: availability, a toast for
 * no connection, and a rough class (Wi-Fi or mobile generation) from its type and subtype. Each
 * query goes through getActiveNetworkInfo, which gives null when the service is missing, and every
 * caller treats null as no network.
 */
package com.privolor.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.privolor.keyboard.R;

/**
 * Network state helpers.
 */
public class NetworkUtils {

    public enum NetworkClass {
        Wifi, Class_2G, Class_3G, Class_4G, Unknown
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only a connected network counts; one still connecting is treated as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * True while a network is connected.
     */
    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static void showNoInternetToast(Context context) {
        Toast.makeText(context, R.string.noInternetConnection, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wifi for Wi-Fi (and Ethernet), the mobile generation for a cellular network, Unknown when
     * there is no network or it cannot be told.
     */
    public static NetworkClass getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkClass.Unknown;
        }
        // Ethernet is reported as Wifi too.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkClass.Wifi;
        }
        // Any other type, such as Bluetooth or VPN, is Unknown and not a mobile class.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkClass.Unknown;
        }
        // The subtype is a TelephonyManager network type; e.g. NETWORK_TYPE_HSPAP gives Class_3G,
        // and NETWORK_TYPE_NR gives Class_4G, so 5G is counted as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkClass.Class_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkClass.Class_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as Class_4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkClass.Class_4G;
            // Subtypes not listed above, NETWORK_TYPE_UNKNOWN included, give Unknown.
            default:
                return NetworkClass.Unknown;
        }
    }
}
