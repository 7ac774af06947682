/*
 * Converts a list of CustomClick instances into builders and back, dropping each builder whose
 * build returns null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class CustomClickList {

    static class CustomClickListBuilder {

        @Nullable
        List<CustomClick.CustomClickBuilder> clicks;

        CustomClickListBuilder(@NonNull List<CustomClick> clicks) {
            this.clicks = new ArrayList<>(clicks.size());
            for (CustomClick click : clicks) {
                this.clicks.add(new CustomClick.CustomClickBuilder(click));
            }
        }

        @NonNull
        final List<CustomClick> build() {
            // Null or empty builders give an empty list, so build never returns null.
            if (clicks == null || clicks.isEmpty()) {
                return Collections.emptyList();
            } else {
                List<CustomClick> clickList = new ArrayList<>(clicks.size());
                for (CustomClick.CustomClickBuilder builder : clicks) {
                    // A builder without text builds null and is left out. For example, three
                    // builders where one has no text give two clicks.
                    final CustomClick click = builder.build();
                    if (click != null) {
                        clickList.add(click);
                    }
                }
                return clickList;
            }

        }
    }
}
