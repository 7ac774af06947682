package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import com.belbelix.sdk.logger.Logger;

/**
 * The log of the mediation adapters; it writes to the SDK's log.
 */
public class MediationLogger {

    public void error(@NonNull String message) {
        Logger.error(message);
    }

    public void error(@NonNull String message, @NonNull Throwable throwable) {
        Logger.error(message, throwable);
    }
}
