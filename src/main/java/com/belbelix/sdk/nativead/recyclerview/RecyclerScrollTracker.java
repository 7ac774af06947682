/*
 * Reports which adapter positions of a RecyclerView are on screen once scrolling stops. On a stop,
 * it finds the first and last child views that overlap the layout area inside padding, converts
 * them to adapter positions and passes them as a VisibleRange to the listener. LayoutManagerHolder
 * caches one VisibleChildFinder and drops it when the RecyclerView's layout manager changes. The
 * recyclerView field is assigned from outside; while it is null no range is computed.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class RecyclerScrollTracker implements ViewPositionTracker.ScrollCallback {
    @NonNull
    private final LayoutManagerHolder layoutManagerHolder;
    @NonNull
    private final VisibleRangeListener listener;
    @Nullable
    ViewPositionTracker rangeObserver;
    @Nullable
    RecyclerView recyclerView;

    RecyclerScrollTracker(@NonNull VisibleRangeListener listener) {
        this(new LayoutManagerHolder(), listener);
    }

    @VisibleForTesting
    private RecyclerScrollTracker(@NonNull LayoutManagerHolder layoutManagerHolder,
                                  @NonNull VisibleRangeListener listener) {
        this.layoutManagerHolder = layoutManagerHolder;
        this.listener = listener;
    }

    @Nullable
    final VisibleRange getVisibleRange() {
        // Null when no RecyclerView is attached or no visible child with a known adapter position
        // is found.
        return recyclerView == null ? null : computeVisibleRange(recyclerView);
    }

    @Nullable
    @VisibleForTesting
    private VisibleRange computeVisibleRange(@NonNull RecyclerView recyclerView) {
        View start;
        View end;
        VisibleRange retVal = null;

        // Must run before getChildFinder so a finder built for a previous layout manager is
        // discarded.
        layoutManagerHolder.setLayoutManager(recyclerView.getLayoutManager());
        LayoutManagerHolder holder = layoutManagerHolder;
        if (holder.layoutManager == null) {
            start = null;
        } else {
            VisibleChildFinder finder = holder.getChildFinder(holder.layoutManager);
            // Scans forward from the first child; with no children the start and end indices are
            // equal and null comes back.
            start = finder.findVisibleChild(0, finder.layoutManager.getChildCount());
        }
        if (holder.layoutManager == null) {
            end = null;
        } else {
            VisibleChildFinder finder = holder.getChildFinder(holder.layoutManager);
            // Scans backward from the last child down to index 0, since -1 is the exclusive end.
            end = finder.findVisibleChild(finder.layoutManager.getChildCount() - 1, -1);
        }

        if (start != null && end != null) {
            int startPosition = recyclerView.getChildAdapterPosition(start);
            int endPosition = recyclerView.getChildAdapterPosition(end);

            // A child whose adapter position is unknown reports -1, and then no range is built.
            if (startPosition != -1 && endPosition != -1) {
                retVal = new VisibleRange(startPosition, endPosition);
            }
        }
        return retVal;
    }

    @Override
    public void onScrollingChanged(boolean isScrollingNow) {

        if (recyclerView != null) {
            // Only a stop in scrolling triggers a report, and a null range is not reported.
            if (!isScrollingNow) {
                VisibleRange visibleRange = getVisibleRange();
                if (visibleRange != null) {
                    this.listener.onVisibleRangeChanged(visibleRange);
                }
            }
        }
    }

    interface VisibleRangeListener {
        void onVisibleRangeChanged(@NonNull VisibleRange visibleRange);
    }

    static class LayoutManagerHolder {
        @Nullable
        RecyclerView.LayoutManager layoutManager;

        @Nullable
        private VisibleChildFinder childFinder;

        /**
         * Compares by reference, so setting the same layout manager keeps the cached finder.
         */
        private void setLayoutManager(@Nullable RecyclerView.LayoutManager layoutManager) {
            if (this.layoutManager != layoutManager) {
                this.layoutManager = layoutManager;
                childFinder = null;
            }
        }

        /**
         * The argument is used only when no finder is cached; a cached finder is returned as it
         * is, which is why setLayoutManager must clear it first.
         */
        @NonNull
        final VisibleChildFinder getChildFinder(@NonNull RecyclerView.LayoutManager layoutManager) {
            if (childFinder == null) {
                childFinder = new VisibleChildFinder(layoutManager);
            }
            return childFinder;
        }
    }

    @VisibleForTesting
    static final class VisibleChildFinder {

        @NonNull
        final RecyclerView.LayoutManager layoutManager;

        @Nullable
        @VisibleForTesting
        final OrientationHelper orientationHelper;

        VisibleChildFinder(@NonNull RecyclerView.LayoutManager layoutManager) {
            this(layoutManager, createOrientationHelper(layoutManager));
        }

        @VisibleForTesting
        private VisibleChildFinder(@NonNull RecyclerView.LayoutManager layoutManager,
                                   @Nullable OrientationHelper orientationHelper) {
            this.layoutManager = layoutManager;
            this.orientationHelper = orientationHelper;
        }

        @Nullable
        private static OrientationHelper createOrientationHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            // Vertical-only scrolling gets a vertical helper, horizontal-only or no scrolling gets
            // a horizontal helper, and scrolling in both directions gets null, so no child is ever
            // found.
            return !layoutManager.canScrollVertically() || !layoutManager.canScrollHorizontally() ? (!layoutManager.canScrollVertically() ? OrientationHelper.createHorizontalHelper(layoutManager) : OrientationHelper.createVerticalHelper(layoutManager)) : null;
        }

        @Nullable
        final View findVisibleChild(int start, int end) {
            if (orientationHelper == null) {
                return null; // layout manager scrolls in both directions
            } else {
                int layoutStart = orientationHelper.getStartAfterPadding();
                int layoutEnd = orientationHelper.getEndAfterPadding();
                // The end index is exclusive in either direction; start 4 with end -1 visits 4, 3,
                // 2, 1, 0.
                int step = end > start ? 1 : -1;
                for (int i = start; i != end; i += step) {
                    View visibleChild = layoutManager.getChildAt(i);
                    int childStart = orientationHelper.getDecoratedStart(visibleChild);
                    int childEnd = orientationHelper.getDecoratedEnd(visibleChild);
                    // A partly visible child counts; one ending exactly at the padded start edge
                    // does not, because both tests are strict.
                    if (childStart < layoutEnd && childEnd > layoutStart) {
                        return visibleChild;
                    }
                }
                return null;
            }
        }

    }

}
