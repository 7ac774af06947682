package com.belbelix.sdk.nativead.callback;

import android.support.annotation.NonNull;

import com.belbelix.sdk.nativead.model.AdData;

/**
 * Extended callbacks for a native ad.
 */
public interface AdListener2 {

    /**
     * Invoked when the native ad has an impression
     * @param adData data of the ad
     */
    void onAdImpression(@NonNull AdData adData);

    /**
     * Invoked when the native ad has been clicked
     * @param adData data of the ad
     */
    void onAdClicked(@NonNull AdData adData);

}
