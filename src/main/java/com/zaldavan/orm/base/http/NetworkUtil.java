/*
 * Reads the active network and caches whether it is connected and its rough class in two static
 * fields, which the getters return until the next getNetworkInfo call. Before the first call they
 * report not connected and NET_NONE.
 */
package com.zaldavan.orm.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network state as last read by getNetworkInfo: connected or not, and its type as one of
 * the constants below (callers compare them with ==).
 */
public class NetworkUtil {
    public static final String NET_NONE = "0";
    public static final String NET_WIFI = "1";
    public static final String NET_2G = "2";
    public static final String NET_3G = "3";
    public static final String NET_4G = "4";

    private static boolean IS_CONNECTED = false;
    private static String NET_TYPE = NET_NONE;

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service or no active network counts as not connected, and the null info
        // is returned.
        IS_CONNECTED = info != null && info.isConnected();
        if (!IS_CONNECTED) {
            NET_TYPE = NET_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            NET_TYPE = NET_WIFI;
        } else {
            // Any network other than Wi-Fi is classed by its mobile subtype: the listed GPRS-era
            // subtypes as 2G, LTE and NR as 4G, and every other subtype, unknown included, as 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    NET_TYPE = NET_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    NET_TYPE = NET_4G;
                    break;
                default:
                    NET_TYPE = NET_3G;
                    break;
            }
        }
        return info;
    }

    public static boolean getIS_CONNECTED() {
        return IS_CONNECTED;
    }

    public static String getNET_TYPE() {
        return NET_TYPE;
    }
}
