/*
 * Each method receives the ad concerned, and onAdFailed also receives the status the load failed
 * with.
 */
package com.belbelix.sdk.nativead.listeners;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.NativeAd;

/**
 * Hears what happens to one native ad.
 */
public interface NativeAdCallback {
    void onAdLoaded(NativeAd nativeAd);

    void onAdFailed(NativeAd nativeAd, ResponseStatus responseStatus);

    void onAdOpened(NativeAd nativeAd);

    void onAdClicked(NativeAd nativeAd);

    void onAdClosed(NativeAd nativeAd);

    void onAdCompleted(NativeAd nativeAd);
}
