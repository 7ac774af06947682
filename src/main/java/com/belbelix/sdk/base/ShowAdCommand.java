package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;

/**
 * The ad server's answer to an ad request: the ad to show and the URLs to call when it is seen
 * and clicked.
 */
public class ShowAdCommand {

    @NonNull
    private final NativeAdData nativeData;
    @NonNull
    private final Callbacks callbacks;

    public ShowAdCommand(@NonNull NativeAdData nativeData, @NonNull Callbacks callbacks) {
        this.nativeData = nativeData;
        this.callbacks = callbacks;
    }

    @NonNull
    public NativeAdData getNativeData() {
        return nativeData;
    }

    @NonNull
    public Callbacks getCallbacks() {
        return callbacks;
    }
}
