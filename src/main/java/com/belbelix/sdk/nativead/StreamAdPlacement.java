package com.belbelix.sdk.nativead;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;

/**
 * Places a ListView's ads: once its source has ads, each refresh puts one at every ad row of the
 * visible range that has none, and tells the listener when the layout changed.
 */
public class StreamAdPlacement implements StreamAdSource.AdsAvailableListener {

    public interface PlacementListener {
        void onPlacementChanged();
    }

    /**
     * The rows in view, the end exclusive.
     */
    public static class VisibleRange {
        public int start;
        public int end;
    }

    @NonNull
    final String placementId = Integer.toHexString(System.identityHashCode(this));
    @NonNull
    final StreamAdSource adSource;
    @NonNull
    final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    final VisibleRange visibleRange = new VisibleRange();
    @NonNull
    StreamAdLayout layout = new StreamAdLayout.Builder().build();
    @Nullable
    PlacementListener listener;
    /**
     * Set once the source has ads to place.
     */
    boolean started;
    /**
     * Set while a refresh waits to run.
     */
    boolean loadRequested;

    @NonNull
    final Runnable pendingTask = new Runnable() {
        @Override
        public void run() {
            loadRequested = false;
            placeAds();
        }
    };

    /**
     * The source loads dynamic-template ads with the config given; the stream's callback is
     * handed to the source by the adapter.
     */
    public StreamAdPlacement(@NonNull StreamAdSource adSource, @Nullable StreamNativeAdCallback callback,
                             boolean dynamic, @Nullable NativeAdConfig nativeAdConfig) {
        this.adSource = adSource;
        adSource.setDynamicTemplate(dynamic);
        adSource.setNativeAdConfig(nativeAdConfig);
    }

    @Override
    public void onAdsAvailable() {
        started = true;
        refresh();
    }

    /**
     * Places ads later on the UI thread; several refreshes before it runs place once.
     */
    public void refresh() {
        if (!loadRequested) {
            loadRequested = true;
            handler.post(pendingTask);
        }
    }

    private void placeAds() {
        if (!started) {
            return;
        }
        final StreamAdLayout.Builder builder = layout.buildUpon();
        boolean changed = false;
        for (int row : layout.positions) {
            if (row >= visibleRange.start && row < visibleRange.end && builder.adSlots.get(row) == null) {
                final LoadingNativeAd ad = adSource.dequeueAd();
                if (ad == null) {
                    break;
                }
                builder.adSlots.put(row, new StreamAdLayout.AdSlot(ad));
                changed = true;
            }
        }
        if (changed) {
            layout = builder.build();
            if (listener != null) {
                listener.onPlacementChanged();
            }
        }
    }

    /**
     * The ad placed at the row, or null.
     */
    @Nullable
    public LoadingNativeAd getAd(int position) {
        final StreamAdLayout.AdSlot slot = layout.adSlots.get(position);
        return slot == null ? null : slot.ad;
    }
}
