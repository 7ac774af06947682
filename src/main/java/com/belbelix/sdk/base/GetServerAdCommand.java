package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

/**
 * An ad request to the ad server, for one ad of an ad unit.
 */
public class GetServerAdCommand {

    @NonNull
    public final String adUnitId;

    public GetServerAdCommand(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
