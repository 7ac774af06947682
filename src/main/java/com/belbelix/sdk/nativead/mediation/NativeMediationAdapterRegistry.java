package com.belbelix.sdk.nativead.mediation;

import android.support.annotation.NonNull;

import com.belbelix.sdk.utils.Reflection;

import java.util.ArrayList;
import java.util.List;

/**
 * The native mediation adapters this build holds, by class name; the handshake tells the ad
 * server which are at hand.
 */
public final class NativeMediationAdapterRegistry {

    private static final String[] ADAPTERS = {"com.belbelix.sdk.nativead.adapter.ServerNativeAdAdapter"};

    private NativeMediationAdapterRegistry() {
    }

    @NonNull
    public static List<String> getAvailableAdapters() {
        final List<String> adapters = new ArrayList<>();
        for (String adapter : ADAPTERS) {
            if (Reflection.classFound(adapter)) {
                adapters.add(adapter);
            }
        }
        return adapters;
    }
}
