/*
 * Builds a list of Tracking objects from builders. It starts from copies of existing trackers,
 * accepts more through addTracker, and in build drops each builder whose result is null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class TrackingList {

    static class TrackingListBuilder {

        @Nullable
        private List<Tracking.TrackingBuilder> trackers;

        /**
         * An empty input still gives a non-null list; IconClicks, Icons and CompanionAds use this
         * as a blank default.
         */
        TrackingListBuilder(@NonNull List<Tracking> trackers) {
            this.trackers = new ArrayList<>(trackers.size());
            for (Tracking tracking : trackers) {
                this.trackers.add(tracking.toBuilder());
            }
        }

        @NonNull
        final TrackingListBuilder addTracker(@NonNull Tracking.TrackingBuilder tracker) {
            if (trackers == null) {
                trackers = new ArrayList<>();
            }
            this.trackers.add(tracker);
            return this;
        }

        @NonNull
        final List<Tracking> build() {
            // Empty builders give an empty list rather than null.
            if (trackers == null || trackers.isEmpty()) {
                return Collections.emptyList();
            } else {
                List<Tracking> trackingList = new ArrayList<>(trackers.size());
                for (Tracking.TrackingBuilder builder : trackers) {
                    // Builders without text are skipped, keeping the order but shrinking the
                    // count. For example, trackers with texts a, none and b build into two.
                    final Tracking tracking = builder.build();
                    if (tracking != null) {
                        trackingList.add(tracking);
                    }
                }
                return trackingList;
            }
        }
    }
}
