package com.belbelix.sdk.vast.widget.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belbelix.sdk.vast.util.VASTLog;

import java.lang.ref.WeakReference;

/**
 * Wrapper for tracking (attaching and notifying) the visibility state of a provided view.
 * <p/>
 * You need to call {@link #detach()} in order to stop tracking visibility.
 *
 * @see WindowVisibilityChecker
 */
public class VisibilityTracker2 implements ViewTreeObserver.OnPreDrawListener {

    /**
     * With the public constructors this is called on the main looper, because checks are posted to
     * a main-looper handler.
     */
    public interface VisibilityListener {

        /**
         * Called when visibility state changed.
         *
         * @param view    The view that is being tracked.
         * @param visible The new visibility state of {@code view}.
         */
        void onVisibilityChanged(@NonNull View view, boolean visible);
    }

    /**
     * Visibility checker
     */
    private final VisibilityChecker checker;

    /**
     * The view being tracked
     */
    @NonNull private final View view;

    /**
     * Handler
     */
    @NonNull private final Handler handler;

    /**
     * Visibility check task
     */
    @NonNull private final VisibilityCheckTask checkTask;

    /**
     * The current visibility state. Nullable since we don't know it for sure in the beginning.
     */
    @Nullable private Boolean visible;

    /**
     * Visibility listener
     */
    @Nullable private VisibilityListener listener;

    /**
     * Weak reference to the the {@link ViewTreeObserver} used to listen for pre-draw
     * events on the view tree that hosts {@link #view}. The reference is used to remove the listener
     * from the same tree, even if {@link #view} is moved to another tree by the time {@link #detach} is
     * called.
     */
    @Nullable
    @VisibleForTesting
    WeakReference<ViewTreeObserver> observerRef;

    /**
     * Flag indicating that visibility check is scheduled already, so that checks triggered every frame
     * are not scheduled more than once.
     */
    private boolean scheduled;

    /**
     * Constructor
     *
     * @param view target to be tracked
     */
    public VisibilityTracker2(@NonNull View view) {
        // Passes 100 as visiblePercent to the checker.
        this(view, 100);
    }

    /**
     * Constructor
     *
     * @param view target to be tracked
     */
    public VisibilityTracker2(@NonNull View view, int visiblePercent) {
        // Checks run on the main looper, so the listener is called there too.
        this(view, new BaseVisibilityChecker(visiblePercent), new Handler(Looper.getMainLooper()));
    }

    public VisibilityTracker2(@NonNull View view, @NonNull VisibilityChecker checker) {
        this(view, checker, new Handler(Looper.getMainLooper()));
    }

    /**
     * Constructor
     *
     * @param view    target to be tracked
     * @param checker visibility checker
     */
    @VisibleForTesting
    private VisibilityTracker2(@NonNull View view, @NonNull VisibilityChecker checker, @NonNull Handler handler) {
        this.handler = handler;
        this.view = view;
        this.checker = checker;
        checkTask = new VisibilityCheckTask();
        // If there is no root or no live observer yet, nothing is registered and no check is
        // scheduled.
        attachListener(view);
    }

    /**
     * Returns the decor view for the provided one: the activity's decor view, otherwise the content
     * view of its root (or the root itself). Returns null if hierarchy doesn't have root view yet.
     */
    @Nullable
    private static View findDecorView(@NonNull View view) {
        Context context = view.getContext();
        // With an Activity context the window's decor view is used, even before the tracked view
        // is attached.
        if (context instanceof Activity) {
            return ((Activity) context).getWindow().getDecorView();
        }
        View rootView = view.getRootView();
        if (rootView == null) {
            return null;
        }
        View contentView = rootView.findViewById(android.R.id.content);
        // Without an Activity, the content view of the root is used, or the root itself if it has
        // none.
        return contentView != null ? contentView : rootView;
    }

    /**
     * Schedules a new check with delay. Shouldn't be called to often due to performance reasons.
     */
    private void scheduleCheck() {
        // Pre-draw fires every frame. The flag folds those calls into at most one pending check,
        // run 200 ms later, and the task clears it.
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(checkTask, 200);
        }
    }

    private void attachListener(@NonNull View view) {
        View rootView = findDecorView(view);
        if (rootView == null) {
            VASTLog.e("Can't add OnPreDrawListener for a view without root");
            return;
        }

        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        ViewTreeObserver currentObserver = observerRef == null ? null : observerRef.get();

        // Goes on if the new observer is alive or an earlier observer is still referenced.
        if (!viewTreeObserver.isAlive() && currentObserver == null) {
            // This view is detached from the window, wait until it's attached to the observe
            VASTLog.e("Can't add OnPreDrawListener for a view without alive ViewTreeObserver");
            return;
        }

        // Don't add observer multiple time, it is enough to register it once
        if (!viewTreeObserver.equals(currentObserver)) {
            viewTreeObserver.addOnPreDrawListener(this);
            observerRef = new WeakReference<>(viewTreeObserver);
        }
        scheduleCheck();
    }

    /**
     * Removes the pre-draw listener added by {@link #attachListener(View)}.
     */
    public void detach() {
        // removeOnPreDrawListener raises an exception if the observer is DEAD
        if (observerRef != null) {
            ViewTreeObserver observer = observerRef.get();
            if (observer != null && observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            }
            observerRef.clear();
        }

        // Reset to initial state
        scheduled = false;
        // Runnables posted through a Handler carry what 0, so this drops the pending check task.
        handler.removeMessages(0);
        // After detach, no result reaches the old listener.
        listener = null;
    }

    public void setListener(@Nullable VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        scheduleCheck();
        // Returning true lets the frame draw. Tracking must never cancel drawing.
        return true;
    }

    @VisibleForTesting
    class VisibilityCheckTask implements Runnable {

        @Override
        public void run() {
            // Cleared first so that pre-draws from now on can schedule the next check.
            scheduled = false;
            boolean visible = checker.isViewVisible(view);

            // The first result is always reported. After that, only changes are reported.
            if (VisibilityTracker2.this.visible == null || VisibilityTracker2.this.visible != visible) {
                VisibilityTracker2.this.visible = visible;
                if (listener != null) {
                    listener.onVisibilityChanged(view, VisibilityTracker2.this.visible);
                }
            }
        }
    }
}
