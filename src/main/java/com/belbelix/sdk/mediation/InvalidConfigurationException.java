package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * An adapter can't be built from what the ad server answered.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(@NonNull String message) {
        super(message);
    }
}
