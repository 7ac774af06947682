package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Tells whether enough of a view is on screen.
 */
public interface VisibilityChecker {
    boolean isVisible(@NonNull View view, int minVisiblePercent);
}
