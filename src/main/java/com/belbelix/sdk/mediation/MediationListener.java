package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * Hears how a mediation adapter's load ends.
 */
public interface MediationListener {
    void onFailedToLoad(@NonNull AdapterStatus status);
}
