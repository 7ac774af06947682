/*
 * Hooks a RecyclerView's scrolling and reports it as scrolling or idle through a ScrollCallback.
 * attach picks the source: with nested scrolling enabled it adds a RecyclerView.OnScrollListener
 * that reports from scroll state. Otherwise it looks for an enclosing NestedScrollView and listens
 * to view tree scroll changes. In that case scrolling counts as over once a short delay passes
 * with no change in the NestedScrollView's offsets. The returned tracker keeps the single listener
 * it added, so the owner can remove it later.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.belbelix.sdk.utils.ViewUtils;

/**
 * Helper class for tracking user scrolling in a {@link RecyclerView}.
 */
class ViewPositionTracker {

    /**
     * Set only for trackers built around an ancestor NestedScrollView; the owner clears it on
     * detach.
     */
    @Nullable
    @VisibleForTesting
    TreeScrollListener treeListener;

    /**
     * Set only when the RecyclerView has nested scrolling enabled; at most one of the two fields
     * is non-null.
     */
    @Nullable
    @VisibleForTesting
    RecyclerScrollListener scrollListener;

    private ViewPositionTracker(@NonNull TreeScrollListener treeObserverScrollListener) {
        treeListener = treeObserverScrollListener;
    }

    private ViewPositionTracker(@NonNull RecyclerScrollListener recyclerViewOnScrollListener) {
        scrollListener = recyclerViewOnScrollListener;
    }

    /**
     * Attach a new tracker to a RecyclerView, or return null if there is nothing to track.
     */
    @Nullable
    static ViewPositionTracker attach(@NonNull RecyclerView recyclerView,
                                      @NonNull ScrollCallback listener) {
        // Stays null when nested scrolling is off and no NestedScrollView ancestor exists; in that
        // case no listener is added.
        ViewPositionTracker recyclerViewListener = null;
        if (!recyclerView.isNestedScrollingEnabled()) {

            //Find possible ancestor nested scroll view.
            NestedScrollView scrollView = ViewUtils.getAncestor(recyclerView, NestedScrollView.class);
            if (scrollView != null) {
                TreeScrollListener treeListener = new TreeScrollListener(listener, scrollView);
                // The tree observer reports scroll changes anywhere in the view tree, while the
                // offsets are read from the NestedScrollView.
                recyclerView.getViewTreeObserver().addOnScrollChangedListener(treeListener);
                recyclerViewListener = new ViewPositionTracker(treeListener);
            }
        } else {
            RecyclerScrollListener recyclerScrollListener = new RecyclerScrollListener(listener);
            recyclerView.addOnScrollListener(recyclerScrollListener);
            recyclerViewListener = new ViewPositionTracker(recyclerScrollListener);
        }
        return recyclerViewListener;
    }

    interface ScrollCallback {

        void onScrollingChanged(boolean scrolling);
    }

    static class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @NonNull
        final ScrollCallback callback;

        RecyclerScrollListener(@NonNull ScrollCallback listener) {
            this.callback = listener;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            //We only need the scroll state changed events.
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Dragging and settling both count as scrolling; only the idle state reports false.
            callback.onScrollingChanged(newState != RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    static class TreeScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        @NonNull
        final ScrollCallback callback;
        final NestedScrollView scrollView;

        /**
         * Offsets recorded at the last scroll change; scrollCheck compares them with the live
         * values.
         */
        long scrollX = 0;
        long scrollY = 0;

        @NonNull
        final Runnable scrollCheck = new Runnable() {
            // Runs 10 ms after the latest change; with Y stored as 200 and still 200 it reports
            // false, and any moved offset reports true.
            @Override
            public void run() {
                // Still scrolling only if the offsets moved since the last change.
                callback.onScrollingChanged(scrollX - scrollView.getScrollX() != 0 ||
                        scrollY - scrollView.getScrollY() != 0);
            }
        };

        TreeScrollListener(@NonNull ScrollCallback listener, @NonNull NestedScrollView scrollView) {
            this.callback = listener;
            this.scrollView = scrollView;
            scrollX = scrollView.getScrollX();
            scrollY = scrollView.getScrollY();
        }

        @Override
        public void onScrollChanged() {
            // Every change cancels the pending check, records the offsets and schedules a new
            // check, so idle is only reported after 10 ms without changes; scrolling is reported
            // at once.
            scrollView.removeCallbacks(scrollCheck);
            scrollX = scrollView.getScrollX();
            scrollY = scrollView.getScrollY();
            scrollView.postDelayed(scrollCheck, 10L);
            callback.onScrollingChanged(true);
        }
    }
}
