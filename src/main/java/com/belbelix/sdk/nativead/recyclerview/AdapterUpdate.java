package com.belbelix.sdk.nativead.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

/**
 * A super class for notifying adapter position updates.
 * Apply to the given adapter calling the corresponding update method.
 */
abstract class AdapterUpdate {

    /**
     * Called on the UI thread with the adapter whose rows the position refers to.
     */
    @UiThread
    abstract void apply(@NonNull RecyclerView.Adapter adapter);

    /**
     * Describes one ad row inserted at position.
     */
    static class InsertUpdate extends AdapterUpdate {

        final int position;

        InsertUpdate(int position) {
            this.position = position;
        }

        @UiThread
        @Override
        final void apply(@NonNull RecyclerView.Adapter adapter) {

            if (position > 0) {
                adapter.notifyItemInserted(position);
            } else {
                //Special case for the first position: reset the whole data set.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A removal is always notified as a single item, row 0 included.
     */
    static class RemoveUpdate extends AdapterUpdate {

        final int position;

        RemoveUpdate(int position) {
            this.position = position;
        }

        @UiThread
        @Override
        final void apply(@NonNull RecyclerView.Adapter adapter) {

            adapter.notifyItemRemoved(position);
        }
    }
}
