package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;

import com.belbelix.sdk.vast.widget.tracking.BaseVisibilityChecker;

/**
 * Judges a view by itself: its window is shown, and the percent of its area is on screen.
 */
public class StandaloneVisibilityChecker implements VisibilityChecker {

    @Override
    public boolean isVisible(@NonNull View view, int minVisiblePercent) {
        return view.getWindowVisibility() == View.VISIBLE
                && new BaseVisibilityChecker(minVisiblePercent).isViewVisible(view);
    }
}
