/*
 * Keeps tracked views, each with its checker and options, in a weak map, and in each check sorts
 * all of them into visible and invisible lists for the listener. Adding a view, or a pre-draw of
 * any watched view tree, schedules a check 100 ms later on the main thread unless one is already
 * pending, so frames in that span share one check. queueIfPendingOrProcess(true) replaces the
 * delayed check with an immediate post. Each tree observer gets the shared pre-draw listener once,
 * and destroy detaches it, drops the queued check and clears the listener.
 */
package com.belbelix.sdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Printer;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells which of the views it tracks are visible, a short while after their window was drawn,
 * and at once when asked. Views are held weakly.
 */
public class VisibilityTracker implements Dumpable {

    public interface Listener {
        void onVisibilityChanged(@NonNull List<View> visibleViews, @NonNull List<View> invisibleViews);
    }

    private static final long CHECK_DELAY_MILLIS = 100;

    @NonNull
    private final Map<View, Tracked> views = new WeakHashMap<>();
    /**
     * Used as a set of observers already hooked, so one tree never gets preDraw twice; weak keys
     * let dropped trees be collected.
     */
    @NonNull
    private final Map<ViewTreeObserver, Boolean> observers = new WeakHashMap<>();
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Listener listener;
    /**
     * True from scheduling until the check starts; while it is true, requests that are not forced
     * add no further check.
     */
    private boolean pending;

    @NonNull
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            pending = false;
            final List<View> visible = new ArrayList<>();
            final List<View> invisible = new ArrayList<>();
            // Iterates over a copy of the entries, so the map changing during the checks does not
            // break the loop.
            for (Map.Entry<View, Tracked> entry : new ArrayList<>(views.entrySet())) {
                final Tracked tracked = entry.getValue();
                (tracked.checker.isVisible(entry.getKey(), tracked.options.minVisiblePercent) ? visible : invisible)
                        .add(entry.getKey());
            }
            // The listener hears every tracked view each time, not only those whose state changed.
            if (listener != null) {
                listener.onVisibilityChanged(visible, invisible);
            }
        }
    };

    @NonNull
    private final ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            queueIfPendingOrProcess(false);
            return true;
        }
    };

    private VisibilityTracker() {
    }

    @NonNull
    public static VisibilityTracker build(@NonNull Context context) {
        return new VisibilityTracker();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void addView(@NonNull View view, @NonNull VisibilityChecker checker, @NonNull VisibilityOptions options) {
        // Adding a view again replaces its checker and options.
        views.put(view, new Tracked(checker, options));
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // put returns null only for an observer not seen before, so preDraw is attached once per
        // tree.
        if (observer.isAlive() && observers.put(observer, Boolean.TRUE) == null) {
            observer.addOnPreDrawListener(preDraw);
        }
        queueIfPendingOrProcess(false);
    }

    /**
     * Schedules a check unless one is pending; with now, the check runs next on the UI thread.
     */
    public void queueIfPendingOrProcess(boolean now) {
        if (now) {
            // Removing the queued delayed check before posting keeps a forced check from running
            // twice.
            handler.removeCallbacks(check);
            pending = true;
            handler.post(check);
        } else if (!pending) {
            pending = true;
            handler.postDelayed(check, CHECK_DELAY_MILLIS);
        }
    }

    public void destroy() {
        handler.removeCallbacks(check);
        for (ViewTreeObserver observer : observers.keySet()) {
            // Observers that have died can't be detached and are only forgotten.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDraw);
            }
        }
        observers.clear();
        views.clear();
        listener = null;
    }

    @Override
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + "VisibilityTracker (views:" + views.size() + ", pending:" + pending + ")");
    }

    private static class Tracked {
        @NonNull
        final VisibilityChecker checker;
        @NonNull
        final VisibilityOptions options;

        Tracked(@NonNull VisibilityChecker checker, @NonNull VisibilityOptions options) {
            this.checker = checker;
            this.options = options;
        }
    }
}
