package com.belbelix.sdk.vast.widget.tracking;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Decides whether a view counts as visible.
 */
public interface VisibilityChecker {

    boolean isViewVisible(@Nullable View view);
}
