/*
 * Keeps track of which positions in a combined stream of content items and ads hold an ad.
 * getItemsInRange walks the target ad positions inside a visible range, fills empty targets with
 * ads dequeued from the source and clears placed ads from positions that are no longer targets. It
 * then drops ads that lost their position and evicts the oldest off-screen ads when too many are
 * held. Every insert and removal is returned as an AdapterUpdate. placedPositions maps stream
 * position to ad, timedAds maps each ad to its placement time, and itemCount is set from outside.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;
import android.util.Printer;

import com.belbelix.sdk.nativead.LoadingNativeAd;
import com.belbelix.sdk.nativead.StreamAdSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class StreamAdPositions {
    @NonNull
    final AdPositionChecker targetPositions;
    @NonNull
    final SparseArrayCompat<LoadingNativeAd> placedPositions;
    @NonNull
    final HashMap<LoadingNativeAd, Long> timedAds;
    @NonNull
    private final StreamAdSource adSource;
    int itemCount;

    StreamAdPositions(@NonNull StreamAdSource adSource,
                      @NonNull AdPositionChecker targetAdsPositions) {
        this(adSource, targetAdsPositions, new SparseArrayCompat<LoadingNativeAd>(), new HashMap<LoadingNativeAd, Long>());
    }

    @VisibleForTesting
    private StreamAdPositions(@NonNull StreamAdSource adSource,
                              @NonNull AdPositionChecker targetAdsPositions,
                              @NonNull SparseArrayCompat<LoadingNativeAd> placedPositions,
                              @NonNull HashMap<LoadingNativeAd, Long> timedAds) {

        this.adSource = adSource;
        this.targetPositions = targetAdsPositions;
        this.placedPositions = placedPositions;
        this.timedAds = timedAds;
    }

    final int getTotalCount() {
        return itemCount + placedPositions.size();
    }

    /**
     * Subtracts the ads placed before the position and clamps to the content range; with ads at 2
     * and 5 and itemCount 10, position 6 maps to 4, and with itemCount 0 any position maps to 0.
     */
    final int getOriginalPosition(int position) {
        return Math.max(0,  // in case there aren't any items
                Math.min(itemCount - 1, // in case ad is placed after the last item
                        position - countPlacedBefore(position)));
    }

    final boolean isPlaced(int position) {
        return placedPositions.indexOfKey(position) >= 0;
    }

    @Nullable
    final LoadingNativeAd getPlacedAd(int position) {
        return placedPositions.get(position);
    }

    /**
     * Checks every position below the given one, so the cost grows with the position, not with the
     * number of ads.
     */
    final int countPlacedBefore(int position) {
        int placedAdsCount = 0;

        for (int i = 0; i < position; i++) {
            if (isPlaced(i)) {
                placedAdsCount++;
            }
        }
        return placedAdsCount;
    }

    @NonNull
    final List<AdapterUpdate> getItemsInRange(@NonNull VisibleRange visibleRange) {
        List<AdapterUpdate> changes = new ArrayList<>();
        // Order matters: placement runs first, so the two removal passes see the maps as they are
        // after placing.
        changes.addAll(placeAdsInRange(visibleRange));
        // An ad cleared from placedPositions during placement keeps its timedAds entry, so this
        // pass finds it as unplaced.
        changes.addAll(removeUnusedAds(UnplacedAds.filterUnplaced(timedAds.keySet(), placedPositions)));
        changes.addAll(removeUnusedAds(AdCacheTrimmer.selectAdsToEvict(VisibleAds.excludeVisibleAds(timedAds, placedPositions, visibleRange))));
        return changes;
    }

    @NonNull
    @VisibleForTesting
    private List<AdapterUpdate> placeAdsInRange(@NonNull VisibleRange visibleRange) {
        List<AdapterUpdate> updates = new ArrayList<>();
        int position = visibleRange.start;
        int end = visibleRange.end;
        // Position -1 ends the walk; it is set when no positioning is available.
        while (position <= end && position != -1) {
            boolean targetAdPosition = targetPositions.isAdPosition(position);
            boolean placedAd = placedPositions.get(position) != null;
            // Only the mapping is cleared here, and no RemoveUpdate is added for it.
            if (!targetAdPosition && placedAd) {
                this.placedPositions.remove(position);
            } else if (targetAdPosition && !placedAd) {
                LoadingNativeAd ad = adSource.dequeueAd();
                if (ad != null) {
                    this.placedPositions.append(position, ad);
                    this.timedAds.put(ad, SystemClock.elapsedRealtime());
                    updates.add(new AdapterUpdate.InsertUpdate(position));
                    // Each inserted ad shifts the content after it down by one, so the range grows
                    // to cover the same content; range 0-9 with an ad inserted at 3 becomes 0-10.
                    end++;
                }
            }
            // Same lazy fetch as isAdPosition; the total count used for the next step already
            // includes any ad just placed.
            AdPositionChecker checker = targetPositions;
            int totalCount = getTotalCount();
            if (checker.positioning == null) {
                checker.positioning = checker.adUnitStorage.getStreamAdPositioning();
            }
            if (checker.positioning == null) {
                position = -1;
            } else {
                position = checker.positioning.nextAdPosition(position, totalCount);
            }
        }
        return updates;
    }

    @NonNull
    @VisibleForTesting
    private List<AdapterUpdate> removeUnusedAds(@NonNull Set<LoadingNativeAd> ads) {
        List<AdapterUpdate> updates;
        // In this early return timedAds is left unchanged, even for ads passed in.
        if (this.placedPositions.size() == 0 || ads.isEmpty()) {
            updates = Collections.emptyList();
        } else {
            updates = new ArrayList<>();
            for (LoadingNativeAd ad : ads) {
                // Walks from the last index down, so removing the current entry leaves the indices
                // still to visit in place.
                for (int i = this.placedPositions.size() - 1; i >= 0; i--) {
                    int position = this.placedPositions.keyAt(i);
                    LoadingNativeAd placedAd = this.placedPositions.valueAt(i);
                    // Null entries are dropped from the map as they are met.
                    if (placedAd == null) {
                        this.placedPositions.remove(position);
                    } else if (placedAd.id.equals(ad.id)) {
                        ad.onActivityDestroyed();
                        this.placedPositions.remove(position);
                        updates.add(new AdapterUpdate.RemoveUpdate(position));
                    }
                }
                // The ad leaves timedAds whether or not a position matched.
                this.timedAds.remove(ad);
            }
        }
        return updates;
    }

    final void dump(@NonNull Printer pw, @NonNull String prefix) {
        // Prints a header with the item count and identity hash, then each non-null placed
        // position followed by its ad's own dump at a deeper prefix.
        pw.println(prefix + "StreamAdPositions (count:" + itemCount + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
        pw.println(prefix + "  placedPositions (count:" + this.placedPositions.size() + "):");
        if (this.placedPositions.size() > 0) {
            for (int i = 0; i < this.placedPositions.size(); i++) {
                LoadingNativeAd ad = placedPositions.valueAt(i);
                if (ad != null) {
                    pw.println(prefix + "    " + this.placedPositions.keyAt(i));
                    ad.dump(pw, "    " + prefix);
                }
            }
        }
    }

}
