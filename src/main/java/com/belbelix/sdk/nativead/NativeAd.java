package com.belbelix.sdk.nativead;

/**
 * A native ad, as the SDK hands it to its callbacks.
 */
public abstract class NativeAd {
    public abstract void destroy();
}
