/*
 * Reports the active network's state from ConnectivityManager: whether it is connected, whether it
 * reports internet capability, and its kind as one of the TYPE_ codes and as a lowercase name.
 * getNetworkType does the classification, getNetworkTypeName turns the code into text, and
 * getNetwork is the entry used for request parameters. Every call queries the system afresh;
 * nothing is cached.
 */
package com.cytelix.module.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具: the network name sent with every request and the type codes NetDispatchModule maps
 * (1 wifi, 2 2G, 3 3G, 4 4G, 0 none, -1 unknown).
 */
public class NetworkUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * Uses the application context so the call does not hold on to an activity; returns null when
     * the service is missing or no network is active.
     */
    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * No outside host is pinged: a connected network that the system has validated counts as
     * reachable.
     */
    public static boolean isAvailableByPing(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the service is missing or the active network is not connected; otherwise the
        // active network's capabilities decide, and null capabilities count as reachable.
        if (cm == null || !isConnected(context)) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps == null || caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) return TYPE_NONE;
        // Ethernet is reported as TYPE_WIFI, so both wired and wifi links read as "wifi".
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        // Any transport that is neither wifi, ethernet nor mobile gives TYPE_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return TYPE_UNKNOWN;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            // NR is grouped with LTE, so a 5G link reads as TYPE_4G; for example NETWORK_TYPE_LTE
            // gives 4 and the name "4g".
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            // A mobile subtype not listed above gives TYPE_UNKNOWN, which getNetworkTypeName
            // reports as "unknown".
            default:
                return TYPE_UNKNOWN;
        }
    }

    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2g";
            case TYPE_3G:
                return "3g";
            case TYPE_4G:
                return "4g";
            case TYPE_NONE:
                return "none";
            default:
                return "unknown";
        }
    }

    /**
     * 请求公共参数 network / networkType.
     */
    public static String getNetwork(Context context) {
        return getNetworkTypeName(context);
    }
}
