/*
 * Asks the platform connectivity service for the active network and answers true only when one
 * exists and reports itself connected.
 */
package com.belbelix.sdk.vast.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

/**
 * Whether the device has a connected network.
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    public static boolean isConnected(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both give null here, so the method
        // answers false instead of throwing.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
