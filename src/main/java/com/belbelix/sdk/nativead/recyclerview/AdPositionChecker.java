/*
 * Answers whether a stream position should hold an ad, using the positioning from the ad unit
 * storage; the positioning is fetched on first use, and fetched again on later calls until it is
 * non-null. While none is available, no position counts.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.nativead.StreamAdPositioning;

class AdPositionChecker {
    @NonNull
    final AdUnitStorage adUnitStorage;
    @Nullable
    StreamAdPositioning positioning;

    AdPositionChecker(@NonNull AdUnitStorage adUnitStorage) {
        this.adUnitStorage = adUnitStorage;
    }

    final boolean isAdPosition(int position) {
        if (this.positioning == null) {
            this.positioning = this.adUnitStorage.getStreamAdPositioning();
        }
        return this.positioning != null && this.positioning.isAdPosition(position);
    }
}
