package com.belbelix.sdk.nativead.listeners;

/**
 * Hears the ads of a stream (a list with ads placed in it), and a failed stream.
 */
public interface StreamNativeAdCallback extends NativeAdCallback {
    void onStreamAdLoadFailed();
}
