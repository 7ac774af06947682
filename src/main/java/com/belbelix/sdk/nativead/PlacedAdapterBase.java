/*
 * Wraps a BaseAdapter and routes every list query by position. isPlacedPosition decides whether
 * the subclass answers with its placed item, id, view type or view, or the wrapped adapter answers
 * at getOriginalPosition. View types number the wrapped adapter's types first and the placed types
 * after them, and recycled views are steered so each side only gets its own. Changes of the
 * wrapped adapter, and once a list observes this adapter also changes of the placement, are
 * announced again through this adapter's observers.
 */
package com.belbelix.sdk.nativead;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter that mixes the wrapped adapter's items with placed ones: the subclass tells where
 * the placed items are and makes their views; every other row is the wrapped adapter's item at
 * the original position. Changes of the wrapped items and of the placement both reach the list.
 */
public abstract class PlacedAdapterBase extends BaseAdapter {

    @NonNull
    private final BaseAdapter wrapped;
    /**
     * Ensures the placement observer is registered only once, however many list observers attach.
     */
    private boolean placementObserved;

    protected PlacedAdapterBase(@NonNull BaseAdapter wrapped) {
        this.wrapped = wrapped;
        // Passes the wrapped adapter's changes and invalidations on to this adapter's own
        // observers.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public abstract void registerPlacedDataSetObserver(@NonNull DataSetObserver observer);

    public abstract void setOriginalCount(int count);

    public abstract int getAdjustedCount();

    public abstract int getOriginalPosition(int position);

    public abstract boolean isPlacedPosition(int position);

    @Nullable
    public abstract Object getPlacedItem(int position);

    public abstract long getPlacedItemId(int position);

    @Nullable
    public abstract View getPlacedView(int position, @Nullable View convertView, @Nullable ViewGroup parent);

    /**
     * Called with each view getView returns.
     */
    public abstract void onBindView(@NonNull View view, int position);

    /**
     * Whether the view is a placed item's view, so it is never handed to the wrapped adapter.
     */
    public abstract boolean isViewInstantiated(@Nullable View view);

    public abstract int getPlacedItemViewType(int position);

    public abstract int getPlacedViewTypeCount();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The placement observer is added when the first list observer attaches, not in the
        // constructor, and only forwards onChanged.
        if (!placementObserved) {
            placementObserved = true;
            registerPlacedDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        // The count is the subclass's adjusted count, not the wrapped adapter's count.
        return getAdjustedCount();
    }

    @Override
    public Object getItem(int position) {
        return isPlacedPosition(position) ? getPlacedItem(position) : wrapped.getItem(getOriginalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isPlacedPosition(position) ? getPlacedItemId(position) : wrapped.getItemId(getOriginalPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        // The list needs room for both sets of types; for example, 2 wrapped types and 3 placed
        // types give 5.
        return wrapped.getViewTypeCount() + getPlacedViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (!isPlacedPosition(position)) {
            return wrapped.getItemViewType(getOriginalPosition(position));
        }
        final int type = getPlacedItemViewType(position);
        // Placed types follow the wrapped ones: with 2 wrapped types, placed type 0 becomes 2. A
        // negative type becomes IGNORE_ITEM_VIEW_TYPE, so the list does not recycle that view.
        return type < 0 ? IGNORE_ITEM_VIEW_TYPE : wrapped.getViewTypeCount() + type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // isViewInstantiated splits recycled views: a placed view goes only to getPlacedView and
        // any other view only to the wrapped adapter, while the other side gets null and builds a
        // new view.
        final View view = isPlacedPosition(position)
                ? getPlacedView(position, isViewInstantiated(convertView) ? convertView : null, parent)
                : wrapped.getView(getOriginalPosition(position), isViewInstantiated(convertView) ? null : convertView, parent);
        // onBindView sees every row's view, placed or wrapped, with its adjusted position.
        onBindView(view, position);
        return view;
    }
}
