/*
 * Builds an unmodifiable copy of the timed-ad map without the ads placed inside the visible range,
 * so only off-screen ads are candidates for eviction. The input map is not changed.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;

import com.belbelix.sdk.nativead.LoadingNativeAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class VisibleAds {

    @NonNull
    static Map<LoadingNativeAd, Long> excludeVisibleAds(@NonNull Map<LoadingNativeAd, Long> nativeAds,
                                                        @NonNull SparseArrayCompat<LoadingNativeAd> placedPositions,
                                                        @NonNull VisibleRange visibleRange) {
        int start = visibleRange.start;
        int end = visibleRange.end;

        Set<LoadingNativeAd> visibleAds = new HashSet<>();
        for (int index = placedPositions.size() - 1; index >= 0; index--) {
            int position = placedPositions.keyAt(index);
            LoadingNativeAd placedNativeAd = placedPositions.valueAt(index);
            if (placedNativeAd != null) {
                // Both bounds are inclusive; for range 3-8 with ads at positions 2, 5 and 9, only
                // the ad at 5 counts as visible.
                if (start <= position && position <= end) {
                    visibleAds.add(placedNativeAd);
                }
            }
        }

        // Wraps a new map, so later changes to nativeAds do not show through.
        return Collections.unmodifiableMap(excludeAds(nativeAds, visibleAds));
    }

    @NonNull
    private static HashMap<LoadingNativeAd, Long> excludeAds(@NonNull Map<LoadingNativeAd, Long> nativeAds,
                                                             @NonNull Set<LoadingNativeAd> skippedAds) {
        HashMap<LoadingNativeAd, Long> ads = new HashMap<>();

        for (Map.Entry<LoadingNativeAd, Long> entry : nativeAds.entrySet()) {
            if (!skippedAds.contains(entry.getKey())) {
                ads.put(entry.getKey(), entry.getValue());
            }
        }
        return ads;
    }

    @NonNull
    @VisibleForTesting
    private static Set<LoadingNativeAd> collectVisibleAds(@NonNull SparseArrayCompat<LoadingNativeAd> placedPositions,
                                                          @NonNull VisibleRange visibleRange) {
        int start = visibleRange.start;
        int end = visibleRange.end;

        Set<LoadingNativeAd> ads = new HashSet<>();
        for (int i = placedPositions.size() - 1; i >= 0; i--) {
            int position = placedPositions.keyAt(i);
            LoadingNativeAd ad = placedPositions.valueAt(i);
            if (ad != null && start <= position && position <= end) {
                ads.add(ad);
            }
        }
        return ads;
    }
}
