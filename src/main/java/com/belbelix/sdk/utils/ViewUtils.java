package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

/**
 * View tree helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The nearest ancestor of the view of that type, or null.
     */
    @Nullable
    public static <T> T getAncestor(@NonNull View view, @NonNull Class<T> type) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }
}
