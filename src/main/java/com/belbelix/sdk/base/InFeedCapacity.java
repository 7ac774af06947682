package com.belbelix.sdk.base;

import android.support.annotation.Nullable;

/**
 * How many ads a stream's pool keeps ready, as the handshake gives it; null leaves the default.
 */
public class InFeedCapacity {

    @Nullable
    public final Integer min;
    @Nullable
    public final Integer max;
    @Nullable
    public final Integer maxVideo;

    public InFeedCapacity(@Nullable Integer min, @Nullable Integer max, @Nullable Integer maxVideo) {
        this.min = min;
        this.max = max;
        this.maxVideo = maxVideo;
    }
}
