/*
 * Tells how the device is connected: Constant.NETWORK_NONE (-1), NETWORK_MOBILE (0) or
 * NETWORK_WIFI (1).
 */
package com.dalteto.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalteto.mobile.base.Constant;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, and an active network that is not connected, both count as
        // NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return Constant.NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Constant.NETWORK_WIFI : Constant.NETWORK_MOBILE;
    }
}
