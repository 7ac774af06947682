/*
 * Holds an inclusive range of adapter positions; the no-argument constructor sets both ends to -1.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.VisibleForTesting;

final class VisibleRange {

    @VisibleForTesting
    int start;

    @VisibleForTesting
    int end;

    VisibleRange() {
        this.start = -1;
        this.end = -1;
    }

    /**
     * Clamps start to 0 or more and keeps end at or after start; (-3, -1) becomes 0..0.
     */
    VisibleRange(int start, int end) {
        this.start = Math.max(start, 0);
        this.end = Math.max(end, this.start);
    }

    @Override
    public final String toString() {
        return "VisibleRange{start=" + this.start + ", end=" + this.end + "}";
    }
}
