package com.belbelix.sdk.base;

import android.support.annotation.Nullable;

/**
 * The pool settings of an ad unit, as the handshake gives them: how long an ad may wait to be
 * shown, and how many are kept ready.
 */
public class InFeedAdPoolSettings {

    @Nullable
    public final Long adUnitTtlMillis;
    @Nullable
    public final InFeedCapacity capacity;

    public InFeedAdPoolSettings(@Nullable Long adUnitTtlMillis, @Nullable InFeedCapacity capacity) {
        this.adUnitTtlMillis = adUnitTtlMillis;
        this.capacity = capacity;
    }
}
