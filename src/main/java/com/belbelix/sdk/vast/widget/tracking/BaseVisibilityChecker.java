package com.belbelix.sdk.vast.widget.tracking;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A view is visible when at least the given percent of its area is on screen.
 */
public class BaseVisibilityChecker implements VisibilityChecker {

    private final int percents;

    public BaseVisibilityChecker(int percents) {
        this.percents = percents;
    }

    @Override
    public boolean isViewVisible(@Nullable View view) {
        Rect visible = new Rect();
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        return area > 0 && 100L * visible.width() * visible.height() >= percents * area;
    }
}
