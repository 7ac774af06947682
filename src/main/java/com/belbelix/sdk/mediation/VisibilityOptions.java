package com.belbelix.sdk.mediation;

/**
 * When a tracked view counts as visible: the percent of it on screen.
 */
public class VisibilityOptions {

    public final int minVisiblePercent;

    public VisibilityOptions(int minVisiblePercent) {
        this.minVisiblePercent = minVisiblePercent;
    }
}
