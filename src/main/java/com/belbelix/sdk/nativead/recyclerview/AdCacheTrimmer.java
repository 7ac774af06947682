/*
 * Picks which timed ads to drop when more are held than a memory-based cap allows.
 * selectAdsToEvict copies the map entries into a list, sorts it oldest timestamp first, and takes
 * the oldest keys until the count is back at the cap. Keys come back in that oldest-first order
 * inside an unmodifiable set.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativead.LoadingNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AdCacheTrimmer {

    /**
     * Computed once, when the class loads, from the VM's heap limit and clamped to 5..50; for
     * example, a maxMemory of 134217728 bytes divides to about 21.3, which rounds to a cap of 21.
     */
    private static final int maxTimedAds = (int) Math.min(50, Math.max(5, Math.round(Runtime.getRuntime().maxMemory() / 6291456.0)));

    @NonNull
    private static final Comparator<Map.Entry<LoadingNativeAd, Long>> timestampComparator = new Comparator<Map.Entry<LoadingNativeAd, Long>>() {
        @Override
        public final int compare(Map.Entry<LoadingNativeAd, Long> lhsEntry,
                                 Map.Entry<LoadingNativeAd, Long> rhsEntry) {
            // Sorts ascending, so the oldest timestamp comes first; values are unboxed here and
            // must not be null.
            return lhsEntry.getValue() < rhsEntry.getValue()
                    ? -1 : (lhsEntry.getValue() > rhsEntry.getValue() ? 1 : 0);
        }
    };

    @NonNull
    static Set<LoadingNativeAd> selectAdsToEvict(@NonNull Map<LoadingNativeAd, Long> timedAds) {
        // Number of ads over the cap; with 23 timed ads and a cap of 21, the two oldest are
        // evicted.
        int trimLength = timedAds.size() - maxTimedAds;
        if (trimLength <= 0) {
            return Collections.emptySet();
        }
        // Entries are copied into TimedEntry snapshots so the sorted list does not hold the map's
        // own entry objects.
        List<Map.Entry<LoadingNativeAd, Long>> sortedAds = new ArrayList<>(timedAds.size());
        for (Map.Entry<LoadingNativeAd, Long> entry : timedAds.entrySet()) {
            sortedAds.add(new TimedEntry(entry));
        }
        Collections.sort(sortedAds, timestampComparator);
        Set<LoadingNativeAd> trimmedAds = new LinkedHashSet<>();
        // The do-while runs at least once, which is valid because trimLength is positive here;
        // keys are distinct map keys, so exactly trimLength oldest entries are taken.
        do {
            trimmedAds.add(sortedAds.remove(0).getKey());
        } while (trimmedAds.size() < trimLength);
        return Collections.unmodifiableSet(trimmedAds);
    }

    @NonNull
    private static List<Map.Entry<LoadingNativeAd, Long>> sortByTimestamp(@NonNull Map<LoadingNativeAd, Long> ads) {
        List<Map.Entry<LoadingNativeAd, Long>> list = new ArrayList<>(ads.size());
        for (Map.Entry<LoadingNativeAd, Long> entry : ads.entrySet()) {
            list.add(new TimedEntry(entry));
        }
        Collections.sort(list, timestampComparator);
        return list;
    }

    /**
     * Read-only entry holding the key and value read at construction; setValue always throws.
     */
    static class TimedEntry implements Map.Entry<LoadingNativeAd, Long> {
        @Nullable
        private final LoadingNativeAd ad;

        @Nullable
        private final Long timestamp;

        private TimedEntry(@NonNull Map.Entry<LoadingNativeAd, Long> entry) {
            this.ad = entry.getKey();
            this.timestamp = entry.getValue();
        }

        @Override
        @Nullable
        public final LoadingNativeAd getKey() {
            return this.ad;
        }

        @Override
        @Nullable
        public final Long getValue() {
            return this.timestamp;
        }

        @Override
        public final Long setValue(@Nullable Long object) {
            throw new UnsupportedOperationException();
        }
    }
}
