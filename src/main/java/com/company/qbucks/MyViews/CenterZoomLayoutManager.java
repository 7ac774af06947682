/*
 * Lays out RecyclerView items in a line like LinearLayoutManager and, after each scroll along its
 * own axis, scales every attached child so items near the viewport centre appear full size and
 * items farther out shrink. Both scroll methods let the parent class move the children first, then
 * compute each scale from the child's decorated bounds, so the scale matches the post-scroll
 * position. The two shrink fields are shared by both axes.
 */
package com.company.qbucks.MyViews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CenterZoomLayoutManager extends LinearLayoutManager {

    /**
     * Fraction of size lost at or beyond the shrink distance, so children that far from the centre
     * are drawn at 0.85 scale.
     */
    private final float mShrinkAmount = 0.15f;
    /**
     * Fraction of half the viewport's extent over which the shrinking ramps up; past it the scale
     * stays at its minimum.
     */
    private final float mShrinkDistance = 0.15f;

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }


    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int orientation = this.getOrientation();
        int scrolled;
        if(orientation == VERTICAL) {
            scrolled = super.scrollVerticallyBy(dy, recycler, state);
            float midpoint = (float)this.getHeight() / 2.0F;
            float d1 = this.mShrinkDistance * midpoint;
            for(int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                float childMidpoint = ((float)this.getDecoratedBottom(child) + (float)this.getDecoratedTop(child)) / 2.0F;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                // Scale falls linearly from 1 at the centre to 1 - mShrinkAmount at distance d1;
                // e.g. a height of 1000 gives midpoint 500 and d1 75, so a child centred at 450
                // has d 50 and scale 1 - 0.15 * 50 / 75 = 0.9.
                float scale = 1.0F + (1.0F - this.mShrinkAmount - 1.0F) * (d - 0.0F) / (d1 - 0.0F);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return scrolled;
        } else {
            // Vertical scrolling is refused in horizontal mode: zero is reported as scrolled and
            // child scales are left unchanged.
            scrolled = 0;
            return scrolled;
        }
    }


    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int orientation = this.getOrientation();
        int scrolled;
        if(orientation == HORIZONTAL) {
            scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float midpoint = (float)this.getWidth() / 2.0F;
            float d1 = this.mShrinkDistance * midpoint;
            for(int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                float childMidpoint = ((float)this.getDecoratedRight(child) + (float)this.getDecoratedLeft(child)) / 2.0F;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                // Same linear ramp as the vertical case, measured across the width.
                float scale = 1.0F + (1.0F - this.mShrinkAmount - 1.0F) * (d - 0.0F) / (d1 - 0.0F);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return scrolled;
        } else {
            scrolled = 0;
            return scrolled;
        }
    }
}
