/*
 * The builder records a start time in startCdnMeasure and the elapsed difference in
 * stopCdnMeasure, and build freezes that span into an immutable Latency.
 */
package com.belbelix.sdk.mediation;

import android.os.SystemClock;

/**
 * How long an ad's assets took to load from their servers (ms).
 */
public class Latency {

    public final long cdnMillis;

    private Latency(long cdnMillis) {
        this.cdnMillis = cdnMillis;
    }

    public static class Builder {

        private long cdnStart;
        private long cdnMillis;

        public void startCdnMeasure() {
            cdnStart = SystemClock.elapsedRealtime();
        }

        public void stopCdnMeasure() {
            cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
        }

        /**
         * Without a call to stopCdnMeasure, the span is 0.
         */
        public Latency build() {
            return new Latency(cdnMillis);
        }
    }
}
