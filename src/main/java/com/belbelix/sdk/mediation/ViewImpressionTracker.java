/*
 * Registers itself as a pre-draw listener when built and checks visibility with the given checker
 * and threshold before each frame. On the first visible frame it removes itself before telling the
 * listener, so the impression is reported once.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches one view as it is drawn and records its impression the first time it is seen, then
 * stops.
 */
public class ViewImpressionTracker implements ViewTreeObserver.OnPreDrawListener {

    public interface Listener {
        void recordImpression(@NonNull View view);
    }

    @NonNull
    private final View view;
    @NonNull
    private final Listener listener;
    @NonNull
    private final ImpressionOptions options;
    @NonNull
    private final VisibilityChecker checker;

    /**
     * Tracking starts in the constructor; stop is the only way to end it before a visible frame.
     */
    ViewImpressionTracker(@NonNull View view, @NonNull Listener listener,
                          @NonNull ImpressionOptions options, @NonNull VisibilityChecker checker) {
        this.view = view;
        this.listener = listener;
        this.options = options;
        this.checker = checker;
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (checker.isVisible(view, options.minVisiblePercent)) {
            stop();
            listener.recordImpression(view);
        }
        // Returning true lets every frame draw, whether or not the view was seen.
        return true;
    }

    void stop() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
    }
}
