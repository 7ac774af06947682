package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.util.Printer;

/**
 * Writes its state for debugging.
 */
public interface Dumpable {
    void dump(@NonNull Printer pw, @NonNull String prefix);
}
