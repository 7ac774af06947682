package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;

/**
 * A native ad, as the SDK hands it to its callbacks.
 */
public abstract class NativeAd {
    public abstract void destroy();

    /**
     * Shows the loaded ad in the ad view.
     */
    public abstract void renderAdView(@NonNull NativeAdView adView);
}
