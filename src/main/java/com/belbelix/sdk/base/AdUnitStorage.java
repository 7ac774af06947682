package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.StreamAdPositioning;

import java.util.HashMap;
import java.util.Map;

/**
 * What the handshake told about one ad unit, kept for the process: one instance per ad unit id
 * and type.
 */
public class AdUnitStorage {

    private static final Map<String, AdUnitStorage> INSTANCES = new HashMap<>();

    @Nullable
    private volatile StreamAdPositioning streamAdPositioning;
    @Nullable
    private volatile InFeedAdPoolSettings inFeedAdPoolSettings;

    private AdUnitStorage() {
    }

    @NonNull
    public static synchronized AdUnitStorage getInstance(@NonNull String adUnitId, @NonNull AdType adType) {
        final String key = adType + ":" + adUnitId;
        AdUnitStorage storage = INSTANCES.get(key);
        if (storage == null) {
            storage = new AdUnitStorage();
            INSTANCES.put(key, storage);
        }
        return storage;
    }

    /**
     * The rows that take ads, or null before a handshake succeeded.
     */
    @Nullable
    public StreamAdPositioning getStreamAdPositioning() {
        return streamAdPositioning;
    }

    @Nullable
    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return inFeedAdPoolSettings;
    }

    public void setSettings(@NonNull StreamAdPositioning positioning, @Nullable InFeedAdPoolSettings poolSettings) {
        this.streamAdPositioning = positioning;
        this.inFeedAdPoolSettings = poolSettings;
    }
}
