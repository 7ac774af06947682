package com.belbelix.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * Tells how long its loading took.
 */
public interface Latent {
    @Nullable
    Latency getLatency();
}
