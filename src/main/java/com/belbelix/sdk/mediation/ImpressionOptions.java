package com.belbelix.sdk.mediation;

/**
 * When an ad view counts as seen: the percent of it on screen.
 */
public class ImpressionOptions {

    public final int minVisiblePercent;

    public ImpressionOptions() {
        this(50);
    }

    public ImpressionOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
