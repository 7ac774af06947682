/*
 * Keeps one tracker per view in a map. add refuses views whose tree observer is dead, and both
 * replacing and clearing stop the old trackers so they no longer watch frames. Trackers that have
 * already fired stay in the map until they are replaced or cleared.
 */
package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;
import android.util.Printer;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * One impression tracker per view: tracking a view again replaces its tracker.
 */
public class ViewImpressionTrackerManager implements Dumpable {

    @NonNull
    private final Map<View, ViewImpressionTracker> trackers = new HashMap<>();

    /**
     * False when the view's tree can't be watched.
     */
    public boolean add(@NonNull View view, @NonNull ViewImpressionTracker.Listener listener,
                       @NonNull ImpressionOptions options, @NonNull VisibilityChecker checker) {
        // Adding a listener to a dead ViewTreeObserver throws, so this check runs before the
        // tracker is built.
        if (!view.getViewTreeObserver().isAlive()) {
            return false;
        }
        final ViewImpressionTracker old = trackers.put(view, new ViewImpressionTracker(view, listener, options, checker));
        if (old != null) {
            old.stop();
        }
        return true;
    }

    public void clear() {
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.stop();
        }
        trackers.clear();
    }

    @Override
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + "  impression trackers: " + trackers.size());
    }
}
