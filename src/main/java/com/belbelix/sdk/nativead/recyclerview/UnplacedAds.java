/*
 * Returns, as a new unmodifiable set, the ads from the given set that are not a value anywhere in
 * placedPositions.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.belbelix.sdk.nativead.LoadingNativeAd;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class UnplacedAds {

    @NonNull
    static Set<LoadingNativeAd> filterUnplaced(@NonNull Set<LoadingNativeAd> nativeAds,
                                               @NonNull SparseArrayCompat<LoadingNativeAd> placedPositions) {
        Set<LoadingNativeAd> ads = new HashSet<>();
        for (LoadingNativeAd ad : nativeAds) {
            // indexOfValue compares values with == and searches linearly, so each ad costs one
            // scan of the placed positions.
            if (placedPositions.indexOfValue(ad) == -1) {
                ads.add(ad);
            }
        }
        return Collections.unmodifiableSet(ads);
    }
}
