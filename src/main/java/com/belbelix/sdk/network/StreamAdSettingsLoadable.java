/*
 * Adapts HandshakeCall to the Loader. load() only runs the handshake, which writes into
 * AdUnitStorage, and the getters read storage back instead of keeping fields. They reflect this
 * handshake only if the storage given here is the one the HandshakeCall writes to. Otherwise they
 * answer whatever that storage holds at the time of the call.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.nativead.StreamAdPositioning;

import java.io.IOException;

/**
 * Loads a stream's ad settings through the handshake; once loaded, they are read from the ad
 * unit's storage.
 */
public class StreamAdSettingsLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final AdUnitStorage storage;
    @NonNull
    private final HandshakeCall handshakeCall;

    public StreamAdSettingsLoadable(@NonNull Context context, @NonNull AdUnitStorage storage,
                                    @NonNull HandshakeCall handshakeCall) {
        this.context = context.getApplicationContext();
        this.storage = storage;
        this.handshakeCall = handshakeCall;
    }

    @Override
    public void load() throws IOException {
        // Failures from execute, including a ServerException carrying the server's message, reach
        // the Loader as load errors.
        handshakeCall.execute(context);
    }

    @Nullable
    public StreamAdPositioning getStreamAdPositioning() {
        return storage.getStreamAdPositioning();
    }

    @Nullable
    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return storage.getInFeedAdPoolSettings();
    }
}
