package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

/**
 * A native ad view that fills the screen; a list can't place it among its rows.
 */
public class FullscreenNativeAdView extends NativeAdView {

    @NonNull
    public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup container) {
            return new FullscreenNativeAdView(context);
        }
    };

    public FullscreenNativeAdView(@NonNull Context context) {
        super(context);
    }
}
