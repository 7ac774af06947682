package com.belbelix.sdk.nativead;

import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * The rows of a stream that take ads, as the handshake gives them: the fixed rows, then, after
 * the last of them, every repeatInterval rows (0 for none). Rows count the ads placed before them.
 */
public class StreamAdPositioning {

    @NonNull
    private final int[] positions;
    private final int repeatInterval;
    /**
     * The last fixed row, or -1 when there is none.
     */
    private final int last;

    public StreamAdPositioning(@NonNull int[] positions, int repeatInterval) {
        this.positions = positions.clone();
        Arrays.sort(this.positions);
        this.repeatInterval = repeatInterval;
        last = this.positions.length == 0 ? -1 : this.positions[this.positions.length - 1];
    }

    public boolean isAdPosition(int position) {
        if (Arrays.binarySearch(positions, position) >= 0) {
            return true;
        }
        return repeatInterval > 0 && position > last && (position - last) % repeatInterval == 0;
    }

    /**
     * The first ad row after position that is still a row of a stream of totalCount rows, or -1.
     */
    public int nextAdPosition(int position, int totalCount) {
        int next = -1;
        for (final int fixed : positions) {
            if (fixed > position) {
                next = fixed;
                break;
            }
        }
        if (next == -1 && repeatInterval > 0) {
            next = last + ((position - last) / repeatInterval + 1) * repeatInterval;
        }
        return next < totalCount ? next : -1;
    }
}
