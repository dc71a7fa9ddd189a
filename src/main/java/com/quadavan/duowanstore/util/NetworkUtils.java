/*
 * Answers connectivity questions through the application instance, so callers pass no Context.
 */
package com.quadavan.duowanstore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadavan.duowanstore.DuoWanApplication;

public class NetworkUtils {

    /**
     * Whether the device has a connected network.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) DuoWanApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
