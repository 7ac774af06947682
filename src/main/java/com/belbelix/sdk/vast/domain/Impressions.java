/*
 * Keeps a mutable list of Impression builders, made in order from a given list through toBuilder.
 * The field cannot be reassigned, but the list contents can change.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

abstract class Impressions {

    static class ImpressionsBuilder {

        @NonNull
        final List<Impression.ImpressionBuilder> impressions;

        ImpressionsBuilder(@NonNull List<Impression> initialList) {
            this.impressions = new ArrayList<>(initialList.size());
            for (Impression impression : initialList) {
                this.impressions.add(impression.toBuilder());
            }
        }
    }
}
