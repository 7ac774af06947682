package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * CompanionAdPicker to find the appropriate companion. This implementation chooses
 * the companion that matches in size with the generic size of the device.
 */
@Keep
public class CompanionAdPicker implements Companion.Picker {

    private final int deviceArea;


    /**
     * Constructor.
     * We keep device area information to use it in comparisons.
     *
     * @param context The application context.
     */
    public CompanionAdPicker(@NonNull Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Pixel area is the same in either orientation, so a rotation after construction does not
        // change it.
        this.deviceArea = displayMetrics.widthPixels * displayMetrics.heightPixels;
    }


    /* Picker implementation. */

    @Override
    @Nullable
    public Companion pick(@NonNull Collection<Companion> companions) {
        Companion adCompanion = null;

        // Null comes back when the input is empty or no companion has a usable resource.
        if (!companions.isEmpty()) {
            // filter out companions without a usable resource
            final Collection<Companion> validCompanions = filterCompanions(companions);

            // get max
            if (!validCompanions.isEmpty()) {
                // pick the max by (closest to device) size
                adCompanion = Collections.max(
                        validCompanions,
                        new Comparator<Companion>() {
                            @Override
                            public int compare(@NonNull Companion lhs, @NonNull Companion rhs) {
                                // The reversed comparison makes max return the smallest distance.
                                // Example: on a 1080x1920 device (area 2,073,600), a 300x250
                                // companion (distance 1,998,600) beats a 728x90 one (distance
                                // 2,008,080). On equal distance the earlier companion is kept.
                                final int areaLhs = lhs.width * lhs.height;
                                final int areaRhs = rhs.width * rhs.height;
                                final int distanceLhs = Math.abs(areaLhs - deviceArea);
                                final int distanceRhs = Math.abs(areaRhs - deviceArea);

                                // this is a little strange: we change operand order
                                // because maximum of pair (lhs, rhs) is that same that
                                // minimum of (rhs, lhs).
                                return distanceRhs - distanceLhs;
                            }
                        }
                );
            }
        }

        // return selected AdCompanion
        return adCompanion;
    }


    /**
     * Filters the provided companions based on supported resource types.
     * Companions with a static resource are preferred; otherwise those with a url,
     * if any companion has one, else those with an html snippet.
     * See {@link HtmlResource} for more info about the companion resources.
     *
     * @param companions The list that contains all companions.
     * @return The filtered list of companions.
     */
    private static Collection<Companion> filterCompanions(@NonNull Collection<Companion> companions) {
        final Collection<Companion> staticCompanions = new ArrayList<>();
        boolean hasUrl = false;

        // check for static
        for (Companion companion : companions) {
            // A static resource qualifies a companion whatever else it holds. hasUrl is gathered
            // only from the others, which is all that matters when no static companion exists.
            if (companion.resources.staticResource != null) {
                staticCompanions.add(companion);
            } else {
                // One companion with a url is enough to switch every candidate to the url test.
                // Companions with only an html snippet are then dropped.
                hasUrl |= !TextUtils.isEmpty(companion.resources.url);
            }
        }

        // if there are any static companions, return these
        if (!staticCompanions.isEmpty()) {
            return staticCompanions;
        } else {
            // filter out companions with null asset (doesn't exists)
            final Collection<Companion> filteredCompanions = new ArrayList<>();

            for (Companion companion : companions) {
                // Get the asset of the companion we are iterating on.
                // If any companion had a url, we take the url,
                // otherwise the html snippet.
                final String asset = hasUrl ? companion.resources.url :
                        companion.resources.htmlSnippet;

                // An empty string counts the same as a missing asset.
                if (!TextUtils.isEmpty(asset)) {
                    filteredCompanions.add(companion);
                }
            }

            return filteredCompanions;
        }
    }

}
