package com.belbelix.sdk.nativead.mediation;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;

/**
 * A mediation adapter of native ads: it renders its loaded ad into an ad view.
 */
public interface NativeMediationAdapter extends MediationAdapter {

    void renderAdView(@NonNull NativeAdView adView, @NonNull VisibilityChecker visibilityChecker,
                      @NonNull ImpressionOptions impressionOptions);

    void clear();
}
