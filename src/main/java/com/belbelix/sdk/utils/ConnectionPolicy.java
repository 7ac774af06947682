package com.belbelix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

/**
 * How many ads to load at once on the current network: all of them on Wi-Fi, one otherwise.
 */
public final class ConnectionPolicy {

    private ConnectionPolicy() {
    }

    public static int adjustCount(@NonNull Context context, int max) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI ? max : Math.min(max, 1);
    }
}
