package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;

/**
 * Options a caller gives the loading of its native ads.
 */
public class NativeAdConfig {

    private NativeAdConfig() {
    }

    public static class Builder {
        @NonNull
        public NativeAdConfig build() {
            return new NativeAdConfig();
        }
    }
}
