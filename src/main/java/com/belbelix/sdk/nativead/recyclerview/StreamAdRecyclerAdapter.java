/*
 * Wraps an existing RecyclerView.Adapter and mixes native ad rows into its items.
 * StreamAdPositions (placedAds) decides whether a row holds a placed ad, and every adapter
 * callback branches on that. Ad rows are built by the ad view builder under an ad view type; other
 * rows have their position mapped back and are handed to the wrapped adapter. loadAd runs a
 * settings handshake through a Loader, and onLoadCompleted then configures the ad source and asks
 * it to load ads. DataObserver receives the wrapped adapter's change events, ad availability and
 * visible-range changes. It converts wrapped positions into row indices and posts the
 * AdapterUpdate list computed for the visible range to the main thread. destroy releases the
 * loader, unregisters the observer and destroys the placed ads.
 */
package com.belbelix.sdk.nativead.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.FullscreenNativeAdView;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdConfig;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.PlacedNativeAd;
import com.belbelix.sdk.nativead.StreamAdSource;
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

/**
 * <p>
 * This class implements a {@link RecyclerView.Adapter} wrapper that seamlessly inserts SDK loaded
 * native ads inside the underlying data stream.
 * </p>
 * <p>
 * The {@code StreamAdRecyclerAdapter} must wrap an existing adapter instance as follows:
 * </p>
 * <pre>{@code
 *   StreamAdRecyclerAdapter adapter = new StreamAdRecyclerAdapter.Builder()
 *       .setAdapter(originalAdapter)
 *       .setAdUnitId("adunit_id")
 *       .setViewBuilder(simpleImageNativeAdViewBuilder)
 *       .setEventCallback(salNativeAdEventCallback)
 *       .build(context);
 *
 *   adapter.loadAd();
 * }</pre>
 * <p>
 * {@link NativeAdView.Builder} will be used by the adapter to instantiate
 * ad views reusing views in the scrap heap (recycled views).
 * </p>
 * <p>
 * Before loading ads, the adapter performs a handshake to load ad settings.
 * This is an async network call.
 * </p>
 * <p>
 * Calling {@link #destroy} will release SDK resources. This should
 * be done when removing the parent recycler view from the view hierarchy.
 * </p>
 * <p>
 * Note that the wrapped adapter cannot be changed after construction.
 * </p>
 */
@Keep
@SuppressWarnings("unused")
public class StreamAdRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Loader.Callback {

    /**
     * onCreateViewHolder treats view types -99 to -90 as ad types, and getItemViewType returns
     * viewTypeIndex plus this base, so index 3 gives -96. Any wrapped view type in that range
     * would be created as an ad view.
     */
    private static final int BASE_AD_TYPE = -99;
    /**
     * Main-looper handler used by postAdUpdates to run ad placement on the UI thread after the
     * current callback returns.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @NonNull
    private final RecyclerView.Adapter wrappedAdapter;
    /**
     * Holds the wrapped item count, the ads placed by row and the target positions; all position
     * mapping between this adapter and the wrapped one goes through it.
     */
    @NonNull
    private final StreamAdPositions placedAds;
    @NonNull
    private final StreamAdSource adSource;
    @NonNull
    private final RecyclerScrollTracker viewPositionTracker;
    /**
     * One object listens to the wrapped adapter, the ad source and the scroll tracker, so all
     * three kinds of event end in the same placement path.
     */
    @NonNull
    private final DataObserver updateDispatcher;
    @Nullable
    private final NativeAdView.Attributes adViewAttributes;
    /**
     * Settings handshake that loadAd runs; ads are only requested from the ad source after it
     * completes.
     */
    @NonNull
    private final Loader.Loadable loadable;
    /**
     * Created lazily by getLoader; destroy releases and clears it, so a later loadAd builds a
     * fresh Loader.
     */
    @Nullable
    private Loader loader;
    @NonNull
    private final NativeAdView.Builder adViewBuilder;
    @Nullable
    private StreamNativeAdCallback adEventCallback;

    /**
     * <b>UI_THREAD</b>
     * Constructs a new {@code StreamAdRecyclerAdapter} using the given event callback listener,
     * and other parameters.
     */
    @UiThread
    public StreamAdRecyclerAdapter(@NonNull Context context,
                                   @NonNull RecyclerView.Adapter adapter,
                                   @NonNull String adUnitId,
                                   @NonNull NativeAdView.Builder adViewBuilder,
                                   @Nullable NativeAdView.Attributes adViewAttributes,
                                   @Nullable StreamNativeAdCallback eventCallback,
                                   @Nullable NativeAdConfig nativeAdConfig) {
        // Builds the same collaborators as Builder.build from the ad unit id and delegates to the
        // package constructor.
        this(adapter,
                new AdPositionChecker(AdUnitStorage.getInstance(adUnitId, AdType.NATIVE)),
                StreamAdSource.getInstance(context, adUnitId),
                new StreamAdSettingsLoadable(
                        context,
                        AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                        new HandshakeCall(adUnitId,
                                NativeMediationAdapterRegistry.getAvailableAdapters(),
                                AdType.NATIVE,
                                AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                                new HttpClient()
                        )
                ),
                adViewBuilder,
                adViewAttributes,
                eventCallback,
                nativeAdConfig
        );
    }

    @VisibleForTesting
    @UiThread
    StreamAdRecyclerAdapter(@NonNull RecyclerView.Adapter adapter,
                            @NonNull AdPositionChecker targetAdsPositions,
                            @NonNull StreamAdSource adSource,
                            @NonNull Loader.Loadable loadable,
                            @NonNull NativeAdView.Builder adViewBuilder,
                            @Nullable NativeAdView.Attributes adViewAttributes,
                            @Nullable StreamNativeAdCallback adEventCallback,
                            @Nullable NativeAdConfig nativeAdConfig) {

        this.wrappedAdapter = adapter;
        // Reference comparison: the dynamic template flag is set only when the exact
        // DynamicNativeAdView.BUILDER instance is passed.
        adSource.setDynamicTemplate(adViewBuilder == DynamicNativeAdView.BUILDER);
        adSource.setNativeAdConfig(nativeAdConfig);
        this.adSource = adSource;
        this.placedAds = new StreamAdPositions(adSource, targetAdsPositions);
        this.updateDispatcher = new DataObserver();
        // The tracker reports visible-range changes back to updateDispatcher, which places ads for
        // that range.
        this.viewPositionTracker = new RecyclerScrollTracker(updateDispatcher);
        this.adViewAttributes = adViewAttributes;
        this.adViewBuilder = adViewBuilder;
        this.adEventCallback = adEventCallback;
        this.loadable = loadable;

        // Without this registration, changes in the wrapped data would never be translated into
        // notifications on this adapter.
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
        // Goes through the private helper rather than the override, which would unregister, set
        // and re-register on the wrapped adapter.
        setHasStableIdsInternal(wrappedAdapter.hasStableIds());
        // Seeds the wrapped item count; the DataObserver callbacks refresh it before each position
        // conversion.
        this.placedAds.itemCount = wrappedAdapter.getItemCount();
    }

    /**
     * Depth-first: clears the group itself, then each child from last to first, recursing into
     * nested groups.
     */
    private static void clearClickListeners(@NonNull ViewGroup viewGroup) {

        clearClickListener(viewGroup);
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                clearClickListeners((ViewGroup) v);
            } else if (v != null) {
                clearClickListener(v);
            }
        }
    }

    /**
     * setOnClickListener, even with null, turns the view clickable, so setClickable(false) has to
     * come after it to leave the recycled view non-clickable.
     */
    private static void clearClickListener(@NonNull View ancestor) {
        ancestor.setOnClickListener(null);
        ancestor.setClickable(false);
    }

    /**
     * <b>UI_THREAD</b>
     * Starts ad loading flow.
     */
    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        // This adapter is the Loader callback, so the result arrives in onLoadCompleted,
        // onLoadError or onLoadCanceled.
        getLoader().startLoading(loadable, this);
    }

    /**
     * <b>UI_THREAD</b>
     * Destroys any resources (ad objects, observers, etc) held by this adapter.
     */
    @UiThread
    public void destroy() {

        // Releasing and clearing the loader lets a later loadAd start over with a new Loader from
        // getLoader.
        if (loader != null) {
            loader.release();
            loader = null;
        }

        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        // Each placed ad is destroyed before the maps are cleared, because clearing only drops the
        // references.
        for (int i = placedAds.placedPositions.size() - 1; i >= 0; i--) {
            NativeAd ad = placedAds.placedPositions.valueAt(i);
            if (ad != null) {
                ad.destroy();
            }
        }
        placedAds.placedPositions.clear();
        // Timed ads are dropped as well, so the adapter keeps no ad references after destroy.
        placedAds.timedAds.clear();
    }

    /**
     * Sends the dump through NullPrinter, whose println ignores each line.
     */
    public void dump() {
        dump(new NullPrinter(), "  ");
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        // attach returns null when nested scrolling is off and there is no NestedScrollView
        // ancestor, so rangeObserver may be null after this.
        viewPositionTracker.recyclerView = recyclerView;
        viewPositionTracker.rangeObserver = ViewPositionTracker.attach(recyclerView, viewPositionTracker);
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {

        // Removes whichever listener attach added, chosen by the same isNestedScrollingEnabled
        // test; with no tracker, only the view reference is cleared.
        if (viewPositionTracker.recyclerView != null && viewPositionTracker.rangeObserver != null) {
            ViewPositionTracker tracker = viewPositionTracker.rangeObserver;
            RecyclerView trackedView = viewPositionTracker.recyclerView;
            if (!trackedView.isNestedScrollingEnabled()) {
                if (tracker.treeListener != null) {
                    trackedView.getViewTreeObserver().removeOnScrollChangedListener(tracker.treeListener);
                }
            } else if (tracker.scrollListener != null) {
                trackedView.removeOnScrollListener(tracker.scrollListener);
            }
            tracker.treeListener = null;
            tracker.scrollListener = null;
        }
        viewPositionTracker.recyclerView = null;
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {

        // The count comes from placedAds rather than the wrapped adapter, so the rows taken by ads
        // are counted too.
        return placedAds.getTotalCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //Ad view types take the range BASE_AD_TYPE..BASE_AD_TYPE + 9.
        if (viewType >= BASE_AD_TYPE && viewType <= BASE_AD_TYPE + 9) {

            // A new ad view is inflated by the builder, and the optional attributes are applied
            // before it is wrapped in a holder.
            NativeAdView adView = adViewBuilder.createAdView(parent.getContext(), parent);
            if (adViewAttributes != null) {
                adView.setAttributes(adViewAttributes);
            }

            // The AdViewHolder type is what the recycle, attach and detach overrides below test to
            // keep ad holders away from the wrapped adapter.
            return new AdViewHolder(adView);

        } else {

            // Non-ad view types are created by the wrapped adapter, so its view holders pass
            // through unchanged.
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A non-null placed ad marks the row as an ad row; otherwise the row belongs to the
        // wrapped adapter.
        NativeAd nativeAd = placedAds.getPlacedAd(position);
        if (nativeAd != null) {

            // The cast relies on getItemViewType having given this row an ad type, so the holder
            // came from the ad branch of onCreateViewHolder.
            NativeAdView adView = (NativeAdView) holder.itemView;

            //Clear click listeners left on a recycled ad view.
            clearClickListeners(adView);

            //Just render ad view
            nativeAd.renderAdView(adView);

        } else {

            //Map to the wrapped adapter's position.
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position,
                                 @NonNull List<Object> payloads) {

        // Payloads are only forwarded to the wrapped adapter; ad rows ignore them and get a full
        // render.
        if (placedAds.isPlaced(position)) {
            onBindViewHolder(holder, position);
        } else {
            wrappedAdapter.onBindViewHolder(holder, placedAds.getOriginalPosition(position), payloads);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Ad rows get viewTypeIndex plus BASE_AD_TYPE, so index 0 maps to -99; other rows use the
        // wrapped adapter's type at the mapped position.
        PlacedNativeAd nativeAd = placedAds.getPlacedAd(position);
        if (nativeAd != null) {
            return nativeAd.viewTypeIndex + BASE_AD_TYPE;
        } else {
            return wrappedAdapter.getItemViewType(placedAds.getOriginalPosition(position));
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // RecyclerView.Adapter.setHasStableIds throws while observers are registered, and this
        // adapter observes the wrapped one, so it unregisters before the call and re-registers
        // after it.
        setHasStableIdsInternal(hasStableIds);
        wrappedAdapter.unregisterAdapterDataObserver(updateDispatcher);
        wrappedAdapter.setHasStableIds(hasStableIds);
        wrappedAdapter.registerAdapterDataObserver(updateDispatcher);
    }

    @Override
    public long getItemId(int position) {

        // The wrapped adapter decides whether ids are stable; when it does not, every row, ad or
        // not, gets NO_ID.
        if (!wrappedAdapter.hasStableIds()) {
            return RecyclerView.NO_ID;
        } else {
            //Ads use their negated identity hash as id.
            NativeAd nativeAd = placedAds.getPlacedAd(position);
            // An ad whose identity hash is 12345 gets id -12345; wrapped rows keep the id from
            // their mapped position.
            return nativeAd != null
                    ? (long) -System.identityHashCode(nativeAd)
                    : wrappedAdapter.getItemId(placedAds.getOriginalPosition(position));
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Ad holders get the base RecyclerView.Adapter behaviour; other holders are answered by
        // the wrapped adapter that created them.
        return holder instanceof AdViewHolder
                ? super.onFailedToRecycleView(holder)
                : wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Calls the base implementation directly, so the wrapped adapter's flag and observer
     * registration are left alone.
     */
    private void setHasStableIdsInternal(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @NonNull
    private Loader getLoader() {
        if (loader == null) {
            loader = new Loader("Sdk_RecyclerAdAdapter_Loader");
        }
        return loader;
    }

    /**
     * Prints a header with elapsed realtime and the tracker's identity hash in hex, then lets the
     * ad source and placed positions dump themselves with a deeper indent.
     */
    private void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + this + " @ " + SystemClock.elapsedRealtime());
        pw.println(prefix + "  " + "ViewPositionTracker {"
                + Integer.toHexString(System.identityHashCode(viewPositionTracker)) + "}");
        adSource.dump(pw, prefix + "  ");
        placedAds.dump(pw, prefix + "  ");
    }

    //----------------- Loadable -----------------

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable completedLoadable) {
        // The cast holds for the StreamAdSettingsLoadable that the public constructor and
        // Builder.build pass in.
        final InFeedAdPoolSettings adPoolSettings = ((StreamAdSettingsLoadable) completedLoadable)
                .getInFeedAdPoolSettings();

        // Without pool settings from the handshake, the ad source keeps whatever TTL and capacity
        // it already had.
        if (adPoolSettings != null) {
            adSource.setSettings(adPoolSettings.adUnitTtlMillis, adPoolSettings.capacity);
        }

        // updateDispatcher is passed as the availability listener, so loaded ads reach
        // onAdsAvailable and from there the visible range.
        adSource.loadAd(adEventCallback, updateDispatcher);
    }


    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException error) {
        // Server errors are logged by message alone; other I/O errors are logged with their
        // exception.
        if (error instanceof ServerException) {
            Logger.error(error.getMessage());
        } else {
            Logger.error(error.getMessage(), error);
        }

        // The callback is optional, so a failed handshake is only reported when one is set.
        if (adEventCallback != null) {
            adEventCallback.onStreamAdLoadFailed();
        }
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // empty implementation
    }

    //--------------------------------------------

    /**
     * <b>UI_THREAD</b>
     * Dynamically sets the event callback listener.
     *
     * @param eventCallback The event callback.
     */
    @UiThread
    public void setStreamNativeAdCallback(@Nullable StreamNativeAdCallback eventCallback) {

        // The field is read when a load completes or fails, so the new callback applies to later
        // results.
        this.adEventCallback = eventCallback;
    }

    /**
     * Converts a position in this adapter to the matching position in the wrapped adapter.
     *
     * @param adjustedPosition A position in this adapter, ads included.
     * @return The equivalent position in the wrapped adapter.
     */
    public int getOriginalPosition(int adjustedPosition) {

        // Uses the same mapping that binding and view type lookup use for non-ad rows.
        return placedAds.getOriginalPosition(adjustedPosition);
    }

    /**
     * Collects optional parts with fluent setters; build checks them and throws
     * IllegalArgumentException for the first missing or invalid one.
     */
    @Keep
    public static class Builder {

        @Nullable
        private RecyclerView.Adapter adapter;
        @Nullable
        private String adUnitId;
        @Nullable
        private NativeAdView.Builder adViewBuilder;
        @Nullable
        private NativeAdView.Attributes adViewAttributes;
        @Nullable
        private StreamNativeAdCallback callback;
        @Nullable
        private NativeAdConfig.Builder nativeAdConfig;

        @NonNull
        public Builder setAdapter(@Nullable RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        @NonNull
        public Builder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        public Builder setViewBuilder(@Nullable NativeAdView.Builder builder) {
            this.adViewBuilder = builder;
            return this;
        }

        @SuppressWarnings("unused")
        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder builder,
                                        @Nullable NativeAdView.Attributes adViewAttributes) {
            this.adViewBuilder = builder;
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        @NonNull
        public Builder setStreamNativeAdCallback(@Nullable StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Same effect as setStreamNativeAdCallback; both write the same field.
         */
        @SuppressWarnings("DeprecatedIsStillUsed")
        @Deprecated
        @NonNull
        public Builder setEventCallback(@Nullable StreamNativeAdCallback callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public Builder setNativeAdConfig(@Nullable NativeAdConfig.Builder builder) {
            // Only the config builder is stored; build() turns it into a NativeAdConfig when the
            // adapter is built, or passes null if none was set.
            this.nativeAdConfig = builder;
            return this;
        }

        @NonNull
        public StreamAdRecyclerAdapter build(@NonNull Context context) {
            if (adapter == null) {
                throw new IllegalArgumentException("adapter");
            }
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("adUnitId");
            }
            // The fullscreen builder is rejected alongside null, so it cannot be used to build the
            // adapter.
            if (adViewBuilder == null || adViewBuilder == FullscreenNativeAdView.BUILDER) {
                throw new IllegalArgumentException("adViewBuilder");
            }

            // One storage lookup is shared by the position checker and the settings loadable.
            AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.NATIVE);
            return new StreamAdRecyclerAdapter(
                    adapter,
                    new AdPositionChecker(adUnitStorage),
                    StreamAdSource.getInstance(context, adUnitId),
                    new StreamAdSettingsLoadable(
                            context,
                            adUnitStorage,
                            new HandshakeCall(adUnitId,
                                    NativeMediationAdapterRegistry.getAvailableAdapters(),
                                    AdType.NATIVE,
                                    AdUnitStorage.getInstance(adUnitId, AdType.NATIVE),
                                    new HttpClient()
                            )
                    ),
                    adViewBuilder,
                    adViewAttributes,
                    callback,
                    nativeAdConfig == null ? null : nativeAdConfig.build()
            );
        }
    }

    /**
     * Marker holder type for ad rows; the forwarding overrides use it to tell ad holders from
     * wrapped holders.
     */
    @VisibleForTesting
    static class AdViewHolder extends RecyclerView.ViewHolder {

        @VisibleForTesting
        AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner class, so it reads and notifies the enclosing adapter directly; it turns wrapped
     * positions into row positions by adding countPlacedBefore.
     */
    class DataObserver extends RecyclerView.AdapterDataObserver
            implements StreamAdSource.AdsAvailableListener,
            RecyclerScrollTracker.VisibleRangeListener {

        /**
         * A full wrapped change refreshes the count, places ads for the current visible range if
         * there is one, and redraws everything; the returned updates are not applied because
         * notifyDataSetChanged already covers every row.
         */
        @Override
        public void onChanged() {

            //Refresh the item count and place ads in the visible range.
            placedAds.itemCount = wrappedAdapter.getItemCount();
            VisibleRange visibleRange = viewPositionTracker.getVisibleRange();
            if (visibleRange != null) {
                placedAds.getItemsInRange(visibleRange);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {

            // Empty ranges carry no change and are ignored.
            if (itemCount > 0) {
                placedAds.itemCount = wrappedAdapter.getItemCount();

                //To row indices.
                int start = positionStart + placedAds.countPlacedBefore(positionStart);
                // With positionStart 5 and itemCount 3, the last wrapped position is 7; if
                // countPlacedBefore gives 1 for 5 and 2 for 7, rows 6 to 9 are notified, four
                // rows, including the ad placed between them.
                int end = positionStart + itemCount - 1;
                end += placedAds.countPlacedBefore(end);

                // The count spans start to end inclusive, so an ad inside the changed range is
                // refreshed with it.
                notifyItemRangeChanged(start, end - start + 1);
                postAdUpdates(viewPositionTracker.getVisibleRange());
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {

            if (itemCount > 0) {
                // The count is refreshed before the positions are converted, so the placement data
                // already includes the inserted items.
                placedAds.itemCount = wrappedAdapter.getItemCount();

                //To view row indices.
                positionStart += placedAds.countPlacedBefore(positionStart);
                //Notify the inserted range first.
                notifyItemRangeInserted(positionStart, itemCount);

                //Then refresh the rows from the insertion point on, ads included.
                notifyItemRangeChanged(positionStart, placedAds.getTotalCount());
                // New items can shift which rows fall on ad positions, so placement is recomputed
                // for the visible range afterwards.
                postAdUpdates(viewPositionTracker.getVisibleRange());
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {

            if (itemCount > 0) {
                placedAds.itemCount = wrappedAdapter.getItemCount();

                //To row indices.
                positionStart += placedAds.countPlacedBefore(positionStart);
                //Drop ads that no longer sit on a target position or past the end,
                // then notify them together with the removed range.
                int size = placedAds.placedPositions.size();
                // Counts the ads dropped by the removal, so they can be reported in the same
                // notification as the removed items.
                int removedAds;
                if (size == 0) {
                    removedAds = 0;
                } else {
                    // Walks the keys from the end, so removing the current key does not shift the
                    // indices still to be visited.
                    for (int i = size - 1; i >= 0; i--) {
                        int adPosition = placedAds.placedPositions.keyAt(i);
                        // An ad is dropped when its row is no longer a target position or sits at
                        // or past the last row of the shrunk list.
                        if (!placedAds.targetPositions.isAdPosition(adPosition)
                                || adPosition >= placedAds.getTotalCount() - 1) {
                            placedAds.placedPositions.remove(adPosition);
                        }
                    }
                    // With three placed ads before the loop and two after it, removedAds is 1, and
                    // one extra row is reported as removed.
                    removedAds = size - placedAds.placedPositions.size();
                }
                notifyItemRangeRemoved(positionStart, itemCount + removedAds);

                //Also refresh the rows from the removal point on.
                notifyItemRangeChanged(positionStart, placedAds.getTotalCount());
                postAdUpdates(viewPositionTracker.getVisibleRange());
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Placement is posted first and runs later on the handler; the move notification below
            // goes out right away.
            postAdUpdates(viewPositionTracker.getVisibleRange());
            if (fromPosition != toPosition) {
                // Adapter.notifyItemMoved moves a single row, so only one-item moves are mapped to
                // rows; wider moves redraw the whole list.
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition + placedAds.countPlacedBefore(fromPosition),
                            toPosition + placedAds.countPlacedBefore(toPosition));
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onAdsAvailable() {
            // Newly available ads are placed into whatever range is visible right now.
            postAdUpdates(viewPositionTracker.getVisibleRange());
        }

        @Override
        public void onVisibleRangeChanged(@NonNull VisibleRange range) {
            // Each new visible range can contain target positions without ads yet, so it triggers
            // placement.
            postAdUpdates(range);
        }

        private void postAdUpdates(@Nullable final VisibleRange visibleRange) {

            // With no visible range, for example before a RecyclerView is tracked, nothing is
            // posted.
            if (visibleRange != null) {
                // Posting moves the notifications out of the current callback, because
                // RecyclerView rejects adapter notifications made while it is computing a layout
                // or scrolling.
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // getItemsInRange computes the updates when the runnable runs; each one is
                        // applied to this adapter, and an insert at position 0 becomes a full
                        // notifyDataSetChanged.
                        for (AdapterUpdate update : placedAds.getItemsInRange(visibleRange)) {
                            update.apply(StreamAdRecyclerAdapter.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Printer whose println ignores its argument; the public dump uses it.
     */
    static class NullPrinter implements Printer {
        @Override
        public void println(String x) {
        }
    }
}
