package com.belbelix.sdk.vast.widget.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.belbelix.sdk.vast.widget.ViewUtils;

/**
 * {@link VisibilityChecker} implementation, which treats hierarchy view as visible only if it
 * is drawn in the window with visible alpha.
 */
public class WindowVisibilityChecker extends BaseVisibilityChecker {

    public WindowVisibilityChecker(int percents) {
        super(percents);
    }

    @Override
    public boolean isViewVisible(@Nullable View view) {
        // Checks run cheapest first. The parent must itself be a View, so a view with no parent,
        // or one sitting at the root, is never reported visible.
        return view != null && view.getWindowVisibility() == View.VISIBLE
                && super.isViewVisible(view)
                && isAncestryVisible(view)
                && view.getParent() instanceof View;
    }

    /**
     * Checks whenever {@code view} is drawn in hierarchy: view and all its parents
     * must be alpha visible and have {@link View#VISIBLE} visibility value.
     */
    @VisibleForTesting
    private static boolean isAncestryVisible(@NonNull View view) {
        Object parent = view;
        // The walk stops at the first parent that is not a View (the window root, or null when
        // detached), so every View ancestor gets checked.
        while (parent instanceof View) {
            View v = (View) parent;
            if (ViewUtils.getAlpha(v) <= 0 || v.getVisibility() != View.VISIBLE) {
                return false;
            }
            parent = v.getParent();
        }
        return true;
    }
}
