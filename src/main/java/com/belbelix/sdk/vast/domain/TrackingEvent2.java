package com.belbelix.sdk.vast.domain;

import android.support.annotation.Nullable;

/**
 * The event of a VAST Tracking element, by its "event" attribute.
 */
enum TrackingEvent2 {
    CREATIVE_VIEW("creativeView"), START("start"), FIRST_QUARTILE("firstQuartile"), MID_POINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), PAUSE("pause"), RESUME("resume"), CLOSE("close"),
    CLOSE_LINEAR("closeLinear"), PROGRESS("progress"), SKIP("skip"), MUTE("mute"), UNMUTE("unmute"),
    REWIND("rewind"), FULLSCREEN("fullscreen"), EXIT_FULLSCREEN("exitFullscreen");

    private final String name;

    TrackingEvent2(String name) {
        this.name = name;
    }

    /**
     * The event so named, case aside, or null for an unknown name.
     */
    @Nullable
    static TrackingEvent2 fromString(@Nullable String name) {
        for (TrackingEvent2 event : values()) {
            if (event.name.equalsIgnoreCase(name == null ? null : name.trim())) {
                return event;
            }
        }
        return null;
    }
}
