/*
 * Wraps an existing BaseAdapter and mixes native ads into its rows, acting as the placed-item side
 * of PlacedAdapterBase. loadAd runs a settings request on a Loader. On success the returned
 * positioning is merged into the StreamAdPlacement layout, and the ad source is then asked to fill
 * it. Changes to the wrapped adapter's count and visibility reports both rebuild or refresh the
 * placement. Each placement change notifies the placed observers, which re-queue visibility
 * checks. Views passed to onBindView are remembered with their positions, so visibility reports
 * can be turned into the visible range the placement works from.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.mediation.VisibilityOptions;
import com.belbelix.sdk.mediation.VisibilityTracker;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapterRegistry;
import com.belbelix.sdk.network.HandshakeCall;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.ServerException;
import com.belbelix.sdk.network.StreamAdSettingsLoadable;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Base adapter that places stream ads into a wrapped {@link BaseAdapter}
 */
public class StreamAdBaseAdapter extends PlacedAdapterBase implements Loader.Callback {

    /**
     * One checker and one options object are shared by every instance and by every view handed to
     * the tracker.
     */
    @NonNull
    private static final StandaloneVisibilityChecker visibilityChecker = new StandaloneVisibilityChecker();
    @NonNull
    private static final VisibilityOptions visibilityOptions = new VisibilityOptions(1);
    /**
     * Maps each bound view to the last adapter position given to onBindView; a rebind overwrites
     * the entry, and weak keys let discarded views drop out without explicit removal.
     */
    @NonNull
    private final WeakHashMap<View, Integer> visibleViewPositions;

    @NonNull
    private final Context context;
    @NonNull
    private final NativeAdView.Builder adViewBuilder;
    @Nullable
    private final NativeAdView.Attributes adViewAttributes;

    @NonNull
    private final VisibilityTracker visibilityTracker;
    @NonNull
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    /**
     * Created lazily by getLoader and nulled by destroy, so a loadAd after destroy builds a fresh
     * loader.
     */
    @Nullable
    private Loader loader;
    /**
     * Built once in the constructor and reused by every loadAd call.
     */
    @NonNull
    private final Loader.Loadable settingsLoadable;

    /**
     * Its layout is never edited in place for count or positioning changes; it is rebuilt through
     * buildUpon/build and swapped in, followed by refresh.
     */
    @NonNull
    private final StreamAdPlacement placementAd;
    @Nullable
    private StreamNativeAdCallback callback;

    /**
     * Test constructor that takes the tracker and placement directly. The visibility re-queue
     * observer is registered last, so a placement-change notification raised by the initial
     * setOriginalCount refresh reaches no placed observer yet.
     */
    @VisibleForTesting
    private StreamAdBaseAdapter(@NonNull final Context context,
                                @NonNull final BaseAdapter adapter,
                                @NonNull final String adUnitId,
                                @NonNull final NativeAdView.Builder adViewBuilder,
                                @Nullable final NativeAdView.Attributes adViewAttributes,
                                @NonNull final VisibilityTracker visibilityTracker,
                                @NonNull final StreamAdPlacement placementAd,
                                @Nullable final StreamNativeAdCallback adCallback) {
        super(adapter);

        this.context = context;
        this.adViewBuilder = adViewBuilder;
        this.adViewAttributes = adViewAttributes;

        this.visibilityTracker = visibilityTracker;
        this.placementAd = placementAd;
        this.callback = adCallback;
        this.visibleViewPositions = new WeakHashMap<>();

        // The same storage, keyed by ad unit id and NATIVE type, is shared by the settings
        // loadable and its handshake call.
        final AdUnitStorage storage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
        this.settingsLoadable = new StreamAdSettingsLoadable(
                context,
                storage,
                new HandshakeCall(
                        adUnitId,
                        NativeMediationAdapterRegistry.getAvailableAdapters(),
                        AdType.NATIVE,
                        storage,
                        new HttpClient()
                )
        );

        // simple visibility listener that updates the visible range & refreshes the placement
        visibilityTracker.setListener(new VisibilityTracker.Listener() {
            @Override
            public void onVisibilityChanged(@NonNull final List<View> visibleViews, @NonNull final List<View> invisibleViews) {
                updateVisibleRange(visibleViews);
            }
        });

        // notifies the placed data set observers every time the placement changes
        placementAd.listener = new StreamAdPlacement.PlacementListener() {
            @Override
            public void onPlacementChanged() {
                dataSetObservable.notifyChanged();
            }
        };

        // Keeps the layout's original count in step with the wrapped adapter; without it, ad
        // positions would be computed against a stale count.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setOriginalCount(adapter.getCount());
            }
        });

        // Seeds the count now, because the observer above fires only on later changes.
        setOriginalCount(adapter.getCount());

        // Every placement change re-queues visibility processing, so newly placed ads get checked.
        registerPlacedDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                visibilityTracker.queueIfPendingOrProcess(true);
            }
        });
    }

    protected StreamAdBaseAdapter(@NonNull final Context context,
                                  @NonNull final BaseAdapter adapter,
                                  @NonNull final String adUnitId,
                                  @NonNull final NativeAdView.Builder adViewBuilder,
                                  @Nullable final NativeAdView.Attributes adViewAttributes,
                                  @Nullable final StreamNativeAdCallback adCallback,
                                  @Nullable final NativeAdConfig nativeAdConfig) {
        // The dynamic-view flag is true only when the builder is the very
        // DynamicNativeAdView.BUILDER instance, since it is compared by identity.
        this(
                context,
                adapter,
                adUnitId,
                adViewBuilder,
                adViewAttributes,
                VisibilityTracker.build(context),
                new StreamAdPlacement(
                        StreamAdSource.getInstance(context, adUnitId),
                        adCallback,
                        adViewBuilder == DynamicNativeAdView.BUILDER,
                        nativeAdConfig
                ),
                adCallback
        );
    }

    /**
     * Printer that discards every line; dump() passes it, so dumping walks the state without
     * writing anything.
     */
    static class NullPrinter implements Printer {

        private NullPrinter() {
        }

        @Override
        public void println(final String x) {
        }

    }

    /**
     * Disables the parent first, then each child from last to first, recursing into nested groups
     * and skipping null children.
     */
    private static void disableClicksRecursively(@NonNull final ViewGroup parent) {
        disableClick(parent);
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableClicksRecursively((ViewGroup) child);
            } else if (child != null) {
                disableClick(child);
            }
        }
    }

    /**
     * setClickable(false) must come after, because Android's setOnClickListener marks the view
     * clickable even when given null.
     */
    private static void disableClick(@NonNull final View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * Releases the loader first so no further settings callbacks arrive, then stops tracking,
     * clears the placement flags and pending task, empties the source, and tells every non-null
     * slot ad about destruction before slots and positions are cleared. No refresh or observer
     * notification follows.
     */
    @UiThread
    public void destroy() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
        visibilityTracker.destroy();
        placementAd.started = false;
        placementAd.loadRequested = false;
        placementAd.handler.removeCallbacks(placementAd.pendingTask);
        placementAd.adSource.clear();
        final StreamAdLayout layout = placementAd.layout;
        for (int index = layout.adSlots.size() - 1; index >= 0; index--) {
            final StreamAdLayout.AdSlot slot = layout.adSlots.valueAt(index);
            if (slot != null) {
                slot.ad.onActivityDestroyed();
            }
        }
        layout.adSlots.clear();
        layout.positions.clear();
    }

    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        // Results come back on this object through onLoadCompleted, onLoadError or onLoadCanceled.
        getLoader().startLoading(settingsLoadable, this);
    }

    @Override
    public void onLoadCompleted(@NonNull final Loader.Loadable loadable) {
        // Positioning is applied and refreshed first. Pool settings are then applied before
        // loadAd, so the source uses the server-given TTL and capacity; when they are null, the
        // source keeps whatever settings it had.
        final StreamAdSettingsLoadable settings = (StreamAdSettingsLoadable) loadable;
        final StreamAdPositioning positioning = settings.getStreamAdPositioning();
        final StreamAdLayout.Builder layoutBuilder = placementAd.layout.buildUpon();
        layoutBuilder.positioning = positioning;
        placementAd.layout = layoutBuilder.build();
        placementAd.refresh();

        final InFeedAdPoolSettings poolSettings = settings.getInFeedAdPoolSettings();
        if (poolSettings != null) {
            placementAd.adSource.setSettings(poolSettings.adUnitTtlMillis, poolSettings.capacity);
        }
        placementAd.adSource.loadAd(callback, placementAd);
    }

    /**
     * Cancellation is ignored, and the callback hears nothing.
     */
    @Override
    public void onLoadCanceled(@NonNull final Loader.Loadable loadable) {
    }

    @Override
    public void onLoadError(@NonNull final Loader.Loadable loadable, @NonNull final IOException error) {
        // Server errors log only their message, while other IO errors also log the stack trace;
        // the callback is told about failure in both cases, if one is set.
        if (error instanceof ServerException) {
            Logger.error(error.getMessage());
        } else {
            Logger.error(error.getMessage(), error);
        }
        if (callback != null) {
            callback.onStreamAdLoadFailed();
        }
    }

    @NonNull
    private Loader getLoader() {
        // The loader is created on first use and kept until destroy.
        return loader == null ? (loader = new Loader("Adsprout_StreamAdAdapter_Loader")) : loader;
    }

    // region PlacedAdapter methods

    @Override
    public void registerPlacedDataSetObserver(@NonNull final DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    /**
     * Called from the constructor and from the wrapped adapter's observer.
     */
    @Override
    public void setOriginalCount(final int count) {
        final StreamAdLayout.Builder layoutBuilder = placementAd.layout.buildUpon();
        layoutBuilder.originalCount = count;
        placementAd.layout = layoutBuilder.build();
        placementAd.refresh();
    }

    @Override
    public int getAdjustedCount() {
        return placementAd.layout.getAdjustedCount();
    }

    /**
     * Counts ad positions strictly before position and subtracts them, then clamps the result into
     * 0..originalCount-1. For example, with ads at 2 and 5, position 6 gives 6-2=4. With
     * originalCount 0 the upper bound is -1, and max still returns 0. Cost grows linearly with
     * position.
     */
    @Override
    public int getOriginalPosition(final int position) {
        final StreamAdLayout layout = placementAd.layout;
        final int lastOriginalPosition = layout.originalCount - 1;
        int placedBefore = 0;
        for (int index = 0; index < position; index++) {
            if (layout.isAdPosition(index)) {
                placedBefore++;
            }
        }
        return Math.max(0, Math.min(lastOriginalPosition, position - placedBefore));
    }

    @Override
    public boolean isPlacedPosition(final int position) {
        return placementAd.layout.isAdPosition(position);
    }

    @Nullable
    @Override
    public Object getPlacedItem(final int position) {
        // Null when the placement has no ad at this position.
        return placementAd.getAd(position);
    }

    @Override
    public long getPlacedItemId(final int position) {
        final Object placedItem = getPlacedItem(position);
        // Negating the identity hash gives the same ad object the same id on every call; a
        // position without an ad gets 0.
        return placedItem == null ? 0 : -System.identityHashCode(placedItem);
    }

    @Nullable
    @Override
    public View getPlacedView(final int position, @Nullable final View convertView, @Nullable final ViewGroup parent) {
        // Without an ad there is no view, and the caller gets null.
        final LoadingNativeAd placedAd = placementAd.getAd(position);
        if (placedAd == null) {
            return null;
        }

        NativeAdView adView = null;

        // A convertView of any other type is ignored, and a fresh view is created below.
        if (convertView instanceof NativeAdView) {
            adView = (NativeAdView) convertView;
            // Skips re-rendering when the recycled view already carries this ad's id.
            if (placedAd.id.equals(adView.adId)) {
                // the recycled view already shows this ad
                return adView;
            }
        }

        final NativeAdView targetView;
        if (adView == null) {
            // no reusable nativeAdView, instantiate a new one
            targetView = adViewBuilder.createAdView(context, parent);
            if (adViewAttributes != null) {
                targetView.setAttributes(adViewAttributes);
            }
        } else {
            // disable clicks on the recycled view before rendering another ad into it
            disableClicksRecursively(adView);
            targetView = adView;
        }

        placedAd.renderAdView(targetView);
        // Stamping the id after rendering enables the shortcut above the next time this view is
        // recycled for the same ad.
        targetView.adId = placedAd.id;

        return targetView;
    }

    /**
     * The recorded position is what updateVisibleRange reads back; every bind also (re)registers
     * the view with the tracker.
     */
    @Override
    public void onBindView(@NonNull final View resultView, final int positionInAdapter) {
        visibleViewPositions.put(resultView, positionInAdapter);
        visibilityTracker.addView(resultView, visibilityChecker, visibilityOptions);
    }

    @Override
    public boolean isViewInstantiated(@Nullable final View view) {
        // Ad views are recognised by type alone.
        return view instanceof NativeAdView;
    }

    @Override
    public int getPlacedItemViewType(final int position) {
        final LoadingNativeAd adData = placementAd.getAd(position);
        // Maps an ad's viewType to viewType-1, so viewType 1 becomes type 0, and returns -1 when
        // the position holds no ad. These values share the 9 types reported by
        // getPlacedViewTypeCount.
        return adData == null ? -1 : (adData.viewType - 1);
    }

    @Override
    public int getPlacedViewTypeCount() {
        return 9;
    }

    // endregion

    private void updateVisibleRange(@NonNull List<View> visibleViews) {
        // Takes the min and max bound positions among visible views, skipping views this adapter
        // never bound. For example, visible rows at 3, 4 and 7 give start 3 and end 8.
        int visibleStart = Integer.MAX_VALUE;
        int visibleEnd = 0;
        for (final View view : visibleViews) {
            final Integer position = visibleViewPositions.get(view);
            if (position == null) {
                // view is not managed by this adapter
                continue;
            }

            visibleStart = Math.min(position, visibleStart);
            visibleEnd = Math.max(position, visibleEnd);
        }

        // An empty list, or one with only foreign views, leaves the range and placement untouched.
        if (visibleStart == Integer.MAX_VALUE) {
            // none of the visible views is managed by this adapter
            return;
        }

        // Clamps to 0 so a negative recorded position cannot start the range below zero.
        placementAd.visibleRange.start = Math.max(visibleStart, 0);
        // increase the visible end by 1 unit, so that it's exclusive end
        visibleEnd = visibleEnd + 1;
        // makes sure we don't set too big of a range by limiting the visible range
        visibleEnd = Math.min(visibleEnd, placementAd.visibleRange.start + 100);
        // Caps the span at 100 positions: rows 10..150 give end min(151, 110) = 110.
        placementAd.visibleRange.end = visibleEnd;

        placementAd.refresh();
    }

    /**
     * Changes the callback used for later load errors and source loads; the placement keeps the
     * callback given at construction.
     */
    public void setStreamNativeAdCallback(@Nullable StreamNativeAdCallback callback) {
        this.callback = callback;
    }

    public void dump() {
        dumpTo(new NullPrinter(), "  ");
    }

    private void dumpTo(@NonNull final Printer pw, @NonNull final String prefix) {
        // Writes this adapter, its tracker, the placement id with its identity hash in hex, the
        // visible range, the source and the layout, each nested level indented two more spaces.
        pw.println(prefix + this + " @ " + SystemClock.elapsedRealtime());
        visibilityTracker.dump(pw, prefix + "  ");
        final String placementPrefix = prefix + "  ";
        pw.println(placementPrefix + "StreamAdPlacement (" + placementAd.placementId + ") {"
                + Integer.toHexString(System.identityHashCode(placementAd)) + "}");
        final String rangePrefix = placementPrefix + "  ";
        pw.println(rangePrefix + "VisibleRange (start:" + placementAd.visibleRange.start
                + ", end:" + placementAd.visibleRange.end + ")");
        placementAd.adSource.dump(pw, placementPrefix + "  ");
        placementAd.layout.dump(pw, placementPrefix + "  ");
    }

    /**
     * Entry-point class to create a {@link StreamAdBaseAdapter}
     */
    public static class Builder {

        @Nullable
        private BaseAdapter adapter;
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        private NativeAdView.Attributes adViewAttributes;
        @Nullable
        private StreamNativeAdCallback callback;
        @Nullable
        private NativeAdConfig.Builder nativeAdConfigBuilder;

        @NonNull
        public Builder setAdapter(@Nullable final BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        @NonNull
        public Builder setAdUnitId(@Nullable final String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * Replaces only the builder and leaves attributes as they were, whereas setAdViewBuilder
         * replaces both and so clears earlier attributes when given null.
         */
        @NonNull
        public Builder setViewBuilder(@Nullable final NativeAdView.Builder builder) {
            this.adViewBuilder = builder;
            return this;
        }

        @NonNull
        public Builder setAdViewBuilder(@NonNull final NativeAdView.Builder builder,
                                        @Nullable final NativeAdView.Attributes attributes) {
            this.adViewBuilder = builder;
            this.adViewAttributes = attributes;
            return this;
        }

        @NonNull
        public Builder setAdViewAttributes(@Nullable final NativeAdView.Attributes attributes) {
            this.adViewAttributes = attributes;
            return this;
        }

        @NonNull
        public Builder setStreamNativeAdCallback(@Nullable final StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Writes the same field as setStreamNativeAdCallback, so whichever is called last wins.
         */
        @Deprecated
        @NonNull
        public Builder setNativeAdCallback(@Nullable final StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public Builder setNativeAdConfig(@Nullable final NativeAdConfig.Builder nativeAdConfigBuilder) {
            this.nativeAdConfigBuilder = nativeAdConfigBuilder;
            return this;
        }

        /**
         * Fails with IllegalArgumentException, naming the field, when the adapter is null, the ad
         * unit id is null or empty, or the view builder is missing or is the fullscreen builder.
         * The config is built only here and stays null when no config builder was set.
         */
        @NonNull
        public StreamAdBaseAdapter build(@NonNull final Context context) {
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            if (adViewBuilder == null || adViewBuilder == FullscreenNativeAdView.BUILDER) {
                throw new IllegalArgumentException("adViewBuilder");
            }
            return new StreamAdBaseAdapter(
                    context,
                    adapter,
                    adUnitId,
                    adViewBuilder,
                    adViewAttributes,
                    callback,
                    nativeAdConfigBuilder == null ? null : nativeAdConfigBuilder.build()
            );
        }
    }
}
