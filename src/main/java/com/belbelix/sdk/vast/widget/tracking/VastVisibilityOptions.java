package com.belbelix.sdk.vast.widget.tracking;

import android.support.annotation.NonNull;

/**
 * How much of a video must be on screen for it to play (percent of its area).
 */
public class VastVisibilityOptions {

    private static final VastVisibilityOptions OPTIONS = new VastVisibilityOptions(50);

    public final int minVisiblePercent;

    private VastVisibilityOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }

    @NonNull
    public static VastVisibilityOptions getVastVisibilityOptions() {
        return OPTIONS;
    }
}
