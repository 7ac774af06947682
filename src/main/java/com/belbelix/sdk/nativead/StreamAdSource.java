/*
 * Keeps a pool of ready native ads for each ad unit id, refills it in the background and hands ads
 * out in turn. Callers get the shared instance from getInstance, register callbacks and listeners
 * with loadAd, and take ads with dequeueAd. Each of these posts loadAdRunnable to the handler,
 * where performLoadAd starts new LoadingNativeAd loads bounded by capacity and threadCount.
 * Results come back through the NativeAdCallback methods, which move finished ads from
 * loadingNativeAds into entries. The PhasedLoadable.Listener methods decide whether a loading ad
 * keeps its video by counting videos already held in unopened entries.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;

import com.belbelix.sdk.base.InFeedCapacity;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.utils.ConnectionPolicy;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents stream ad source
 */
@Keep
public class StreamAdSource implements NativeAdCallback, PhasedLoadable.Listener {

    /**
     * One source per ad unit id; getInstance creates entries on demand and removeInstance drops
     * them, both under the class lock.
     */
    private static final HashMap<String, StreamAdSource> INSTANCES = new HashMap<>();
    @NonNull
    private static final EntryComparator COMPARATOR = new EntryComparator();
    /**
     * Fans ad events out to callbacks registered through loadAd, after this source has updated its
     * own state for the event.
     */
    @NonNull
    private final AdCallbackDispatcher adCallbacks = new AdCallbackDispatcher();
    /**
     * Runs loadAdRunnable; the convenience constructor binds it to the looper of the thread that
     * created the source.
     */
    @NonNull
    private final Handler handler;
    /**
     * A single runnable reused for every post; performLoadAd starts nothing while any load is in
     * flight, so extra posts do no work.
     */
    @NonNull
    private final Runnable loadAdRunnable;
    /**
     * Held weakly so the pool does not keep listeners alive; cleared references are skipped on
     * notify but stay in the list.
     */
    @NonNull
    private final LinkedList<WeakReference<AdsAvailableListener>> listenerRefs = new LinkedList<>();
    @NonNull
    private final String adUnitId;
    /**
     * Pooled ads in turn order: dequeueAd takes index 0 and re-appends it at the end, and
     * onAdLoaded appends new ads.
     */
    @NonNull
    @VisibleForTesting
    List<Entry> entries;
    @NonNull
    @VisibleForTesting
    Settings2 settings;
    /**
     * When this reference is cleared or collected, performLoadAd starts no new loads.
     */
    @Nullable
    @VisibleForTesting
    WeakReference<Context> weekContext;
    /**
     * Upper bound on loads started per batch, recomputed through ConnectionPolicy.adjustCount
     * whenever the context or the settings change.
     */
    @VisibleForTesting
    private int threadCount;
    /**
     * Loads started but not yet reported; results are matched against it by id, and a new batch
     * starts only when it is empty.
     */
    @NonNull
    @VisibleForTesting
    private final Deque<LoadingNativeAd> loadingNativeAds;
    /**
     * Read by performLoadAd for each new LoadingNativeAd, so a change affects only loads started
     * afterwards; nativeAdConfig works the same way.
     */
    private boolean dynamicTemplate;
    @Nullable
    private NativeAdConfig nativeAdConfig;

    /**
     * Takes settings, queue and handler from outside so tests can inject them; entries is presized
     * to capacity.max.
     */
    @UiThread
    @VisibleForTesting
    StreamAdSource(@NonNull String adUnitId,
            @NonNull Settings2 settings,
            @NonNull Deque<LoadingNativeAd> loadingNativeAds,
            @NonNull Handler handler) {
        this.handler = handler;
        this.adUnitId = adUnitId;
        this.entries = new ArrayList<>(settings.capacity.max);
        this.settings = settings;
        this.loadingNativeAds = loadingNativeAds;
        // Wrapping performLoadAd lets the load check run later on the handler's thread instead of
        // inline in the caller.
        this.loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                performLoadAd();
            }
        };
    }

    @UiThread
    private StreamAdSource(@NonNull String adUnitId) {
        // Uses default settings (min 1, max 3, maxVideo 2, 30-minute TTL) and a handler on the
        // calling thread's looper.
        this(adUnitId, new Settings2.SettingsBuilder().build(), new ArrayDeque<LoadingNativeAd>(),
                new Handler());
    }

    /**
     * Get an instance of {@link StreamAdSource}
     *
     * @param context  a context
     * @param adUnitId ad unit id
     * @return stream ad source for the given ad unit id
     */
    @NonNull
    public static synchronized StreamAdSource getInstance(
            @NonNull Context context, @NonNull String adUnitId) {
        // The same id returns the same object while it is registered; the context is replaced on
        // every call.
        StreamAdSource instance = INSTANCES.get(adUnitId);

        if (instance == null) {
            instance = new StreamAdSource(adUnitId);
            INSTANCES.put(adUnitId, instance);
        }
        instance.setContext(context);
        return instance;
    }

    @Keep
    @NonNull
    static synchronized StreamAdSource removeInstance(@NonNull String adUnitId) {
        // Only unregisters the instance; it does not call clear or touch its entries or in-flight
        // loads.
        return INSTANCES.remove(adUnitId);
    }

    @Override
    public synchronized void onAdLoaded(@NonNull NativeAd ad) {
        // Results for ads this source did not start are ignored entirely, and are not forwarded to
        // callbacks either.
        final LoadingNativeAd nativeAd = findLoadingAd((LoadingNativeAd) ad);

        if (nativeAd != null) {
            if (nativeAd.isReady()) {
                if (!entries.isEmpty()) {
                    // COMPARATOR ranks opened above unopened, then expired above live, then higher
                    // hitCount, so max is the weakest entry; with A(live, hit 2) and B(opened, hit
                    // 0), B is chosen.
                    Entry entryToRemove = Collections.max(entries, COMPARATOR);

                    // A live, unopened weakest entry is kept, and the new ad is appended in either
                    // case.
                    if (entryToRemove.opened || entryToRemove.isExpired()) {
                        entryToRemove.nativeAd.inFeed = false;
                        entries.remove(entryToRemove);
                    }
                }
                nativeAd.inFeed = true;
                entries.add(new Entry(nativeAd, settings.ttlMillis));
            } else {
                // An ad that finished loading but is not ready is destroyed and never enters the
                // pool.
                nativeAd.destroy();
            }

            // Once the last in-flight load reports, the posted performLoadAd can start the next
            // batch.
            loadingNativeAds.remove(nativeAd);
            tryLoadAd();

            // Listeners are told only once the pool reaches capacity.min, e.g. after the first
            // ready ad with the default min of 1.
            if (entries.size() >= settings.capacity.min) {
                notifyAdsAvailable();
            }
            adCallbacks.onAdLoaded(ad);
        }
    }

    @Override
    public synchronized void onAdFailed(@NonNull NativeAd ad,
            @NonNull ResponseStatus responseStatus) {
        // A failed load is torn down and dropped without posting a refill; the next batch waits
        // for loadAd, dequeueAd, an open or a successful load.
        final LoadingNativeAd nativeAd = findLoadingAd((LoadingNativeAd) ad);

        if (nativeAd != null) {
            nativeAd.onActivityDestroyed();
            loadingNativeAds.remove(nativeAd);
            adCallbacks.onAdFailed(ad, responseStatus);
        }
    }

    @Override
    public synchronized void onAdOpened(@NonNull NativeAd ad) {
        // Marking an entry opened makes it first for eviction, drops it from the video count and
        // counts it as a free slot in performLoadAd. Callbacks get the event even when the ad is
        // not pooled.
        final LoadingNativeAd nativeAd = (LoadingNativeAd) ad;

        for (Entry entry : entries) {
            if (nativeAd.id.equals(entry.nativeAd.id)) {
                entry.opened = true;
                tryLoadAd();
                break;
            }
        }

        adCallbacks.onAdOpened(ad);
    }

    @Override
    public synchronized void onAdClicked(@NonNull NativeAd ad) {
        final LoadingNativeAd nativeAd = (LoadingNativeAd) ad;

        // A click on an entry not yet opened is handled as an open first, so callbacks see
        // onAdOpened before onAdClicked; the lock is reentrant, so the nested call does not block.
        for (Entry entry : entries) {
            if (nativeAd.id.equals(entry.nativeAd.id) && !entry.opened) {
                onAdOpened(ad);
                break;
            }
        }

        adCallbacks.onAdClicked(ad);
    }

    @Override
    public synchronized void onAdClosed(@NonNull NativeAd ad) {
        adCallbacks.onAdClosed(ad);
    }

    @Override
    public synchronized void onAdCompleted(@NonNull NativeAd ad) {
        adCallbacks.onAdCompleted(ad);
    }

    @VisibleForTesting
    synchronized void setContext(@NonNull final Context context) {
        this.weekContext = new WeakReference<>(context);
        this.threadCount = ConnectionPolicy.adjustCount(context, settings.capacity.max);
    }

    /**
     * Dropping the context stops further loads; pooled ads get onActivityDestroyed but stay in
     * entries, and in-flight loads are untouched.
     */
    void clear() {
        if (weekContext != null) {
            weekContext.clear();
        }

        for (Entry entry : entries) {
            entry.nativeAd.onActivityDestroyed();
        }
    }

    public synchronized void loadAd(@Nullable NativeAdCallback nativeAdCallback,
            @Nullable AdsAvailableListener listener) {
        // The listener and the callback are held weakly and are registered at most once.
        if (!hasListener(listener)) {
            listenerRefs.add(new WeakReference<>(listener));
        }
        adCallbacks.addCallback(nativeAdCallback);

        // Notifies at once when any ad is pooled, even below capacity.min, then posts a refill.
        if (!entries.isEmpty()) {
            notifyAdsAvailable();
        }
        tryLoadAd();
    }

    /**
     * Set time to live and capacity for the native ads of the stream ad source.
     * Null values fall back to the defaults.
     */
    public synchronized void setSettings(@Nullable Long ttlMillis,
            @Nullable InFeedCapacity capacity) {
        // A null argument takes the defaults; capacity values are copied into a new builder.
        final Settings2.SettingsBuilder settingsBuilder = new Settings2.SettingsBuilder();
        settingsBuilder.ttlMillis = ttlMillis;
        settingsBuilder.capacity =
                capacity == null ? null : new Settings2.Capacity.CapacityBuilder(capacity);

        // Existing entries keep their expiresAt, and the pool is not trimmed if max shrinks; the
        // new values apply to later loads and entries.
        this.settings = settingsBuilder.build();
        final Context context = weekContext != null ? weekContext.get() : null;

        // Without a live context, threadCount keeps its old value until the next setContext.
        if (context != null) {
            this.threadCount = ConnectionPolicy.adjustCount(context, settings.capacity.max);
        }
    }

    /**
     * Dequeues a {@link LoadingNativeAd}
     *
     * @return a {@link LoadingNativeAd}, or null
     */
    @Nullable
    public synchronized LoadingNativeAd dequeueAd() {
        LoadingNativeAd ad = null;

        // The refill is only posted, so it runs after this call returns.
        tryLoadAd();

        // With entries [A, B, C], A is returned and the list becomes [B, C, A] with A's hitCount
        // raised by one.
        if (!entries.isEmpty()) {
            Entry entry = entries.remove(0);

            // An expired head is removed and not re-appended, and this call returns null even if
            // later entries are still live.
            if (entry != null && !entry.isExpired()) {
                entry.hitCount++;
                entries.add(entry);
                ad = entry.nativeAd;
            }
        }

        return ad;
    }

    /**
     * Only posts the runnable; callers holding the lock never start loads inline.
     */
    private void tryLoadAd() {
        handler.post(loadAdRunnable);
    }

    // must be called from Handler
    private synchronized void performLoadAd() {
        final Context context = weekContext != null ? weekContext.get() : null;

        if (context != null && loadingNativeAds.isEmpty()) {
            int available = settings.capacity.max - entries.size();

            if (available <= 0) {
                int filledCount = 0;

                for (Entry entry : entries) {
                    if (entry.opened || entry.isExpired()) {
                        filledCount++;
                    }
                }
                available = filledCount;
            }

            // loadingNativeAds is empty here, so this is effectively min(available, threadCount).
            available = Math.min(available, threadCount - loadingNativeAds.size());

            if (available > 0) {
                for (int i = 0; i < available; i++) {
                    // Each load gets the application context rather than the caller's context.
                    LoadingNativeAd loadingNativeAd = new LoadingNativeAd(
                            context.getApplicationContext(),
                            adUnitId,
                            null,
                            null,
                            new StandaloneVisibilityChecker(),
                            this,
                            nativeAdConfig,
                            dynamicTemplate);

                    // Results return to onAdLoaded and onAdFailed, which look the ad up in
                    // loadingNativeAds by id.
                    loadingNativeAd.setCallback(this);

                    // Queued before loading starts so findLoadingAd can match any result reported
                    // after this point.
                    if (loadingNativeAds.add(loadingNativeAd)) {
                        loadingNativeAd.loadMediation();
                    }
                }
            }
        }
    }

    /**
     * Set whether native ads are loaded in dynamic template mode
     */
    public synchronized void setDynamicTemplate(boolean dynamicTemplate) {
        this.dynamicTemplate = dynamicTemplate;
    }

    /**
     * Set a {@link com.belbelix.sdk.nativead.NativeAdConfig} object to this stream ad
     */
    public synchronized void setNativeAdConfig(@Nullable NativeAdConfig nativeAdConfig) {
        this.nativeAdConfig = nativeAdConfig;
    }

    /**
     * Matches by id against pooled entries only; in-flight loads are not counted.
     */
    public synchronized boolean hasAd(@NonNull LoadingNativeAd ad) {
        for (Entry entry : entries) {
            if (ad.id.equals(entry.nativeAd.id)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    private LoadingNativeAd findLoadingAd(@NonNull LoadingNativeAd nativeAd) {
        for (LoadingNativeAd loadingNativeAd : loadingNativeAds) {
            if (nativeAd.id.equals(loadingNativeAd.id)) {
                return loadingNativeAd;
            }
        }
        return null;
    }

    /**
     * Compares by identity; a cleared reference returns null and so matches a null listener.
     */
    private boolean hasListener(@Nullable AdsAvailableListener listener) {
        for (WeakReference<AdsAvailableListener> listenerRef : listenerRefs) {
            if (listenerRef.get() == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs under the instance lock, so listeners are called while it is held; collected listeners
     * are skipped.
     */
    private synchronized void notifyAdsAvailable() {
        for (WeakReference<AdsAvailableListener> listenerRef : listenerRefs) {
            AdsAvailableListener listener = listenerRef.get();

            if (listener != null) {
                listener.onAdsAvailable();
            }
        }
    }

    /**
     * Used internal for debugging assistance.
     */
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + "StreamAdSource (adUnitId:" + adUnitId + ") {" + Integer
                .toHexString(System.identityHashCode(this)) + "}");
        pw.println(prefix + "  loadingNativeAds:");
        for (LoadingNativeAd loadingNativeAd : loadingNativeAds) {
            loadingNativeAd.dump(pw, prefix + "    ");
        }
        pw.println(prefix + "  entries:");
        for (Entry entry : entries) {
            entry.nativeAd.dump(pw, prefix + "    ");
        }
    }

    @Override
    public synchronized void onResourcesLoaded(
            @NonNull PhasedLoadable loadable) {
        // When the loadable allows no video it finishes at once; otherwise video is checked only
        // while the pool has video room.
        if (!loadable.isVideoAllowed()) {
            loadable.notifyLoaded();
            return;
        }

        // With maxVideo 2 and two unopened pooled ads already holding video, 2 < 2 fails and the
        // video is disabled.
        if (getAvailableVideosCount(loadable) < settings.capacity.maxVideo) {
            // check the video asynchronously
            loadable.checkVideo(this);
        } else {
            // disable the video
            loadable.prepareVideo(false);
            loadable.notifyLoaded();
        }
    }

    @Override
    public synchronized void onVideoChecked(boolean isAvailable,
            @NonNull PhasedLoadable loadable) {
        // Recounts because the pool may have changed during the asynchronous check; video is kept
        // only if it is available and there is still room.
        boolean hasVideoCapacity = getAvailableVideosCount(loadable) < settings.capacity.maxVideo;
        loadable.prepareVideo(isAvailable && hasVideoCapacity);
        loadable.notifyLoaded();
    }

    /**
     * Counts unopened pooled ads whose adapter is a PhasedLoadable with video available, so
     * opening an ad frees a video slot.
     */
    private synchronized int getAvailableVideosCount(
            @NonNull PhasedLoadable phasedLoadable) {
        int count = 0;
        for (Entry entry : entries) {
            if (!entry.opened && entry.nativeAd.adapter instanceof PhasedLoadable) {
                PhasedLoadable loadable =
                        (PhasedLoadable) entry.nativeAd.adapter;
                // the loadable asking for the count is not counted
                boolean sameItem = loadable == phasedLoadable;
                if (!sameItem && loadable.isVideoAvailable()) {
                    count++;
                }
            }
        }
        return count;
    }

    @VisibleForTesting
    static final class Settings2 {
        @NonNull
        final Capacity capacity;
        final long ttlMillis;

        private Settings2(@NonNull Capacity capacity, long ttlMillis) {
            this.capacity = capacity;
            this.ttlMillis = ttlMillis;
        }

        @VisibleForTesting
        static final class Capacity {
            /**
             * min is the pool size that triggers the availability notice in onAdLoaded, max the
             * pool target and threadCount base, and maxVideo the limit on unopened video ads.
             */
            final int min, max, maxVideo;

            private Capacity(int min, int max, int maxVideo) {
                this.min = min;
                this.max = max;
                this.maxVideo = maxVideo;
            }

            @VisibleForTesting
            static class CapacityBuilder {
                @Nullable
                private Integer min;
                @Nullable
                private Integer max;
                @Nullable
                private Integer maxVideo;

                CapacityBuilder() {
                }

                CapacityBuilder(@NonNull InFeedCapacity capacity) {
                    this.min = capacity.min;
                    this.max = capacity.max;
                    this.maxVideo = capacity.maxVideo;
                }

                @NonNull
                public Capacity build() {
                    if (min == null) {
                        min = 1;
                    }

                    if (max == null) {
                        max = 3;
                    }

                    if (maxVideo == null) {
                        maxVideo = 2;
                    }
                    return new Capacity(min, max, maxVideo);
                }
            }
        }

        static class SettingsBuilder {
            @Nullable
            Capacity.CapacityBuilder capacity;
            @Nullable
            Long ttlMillis;

            @NonNull
            public Settings2 build() {
                if (capacity == null) {
                    capacity = new Capacity.CapacityBuilder();
                }

                if (ttlMillis == null) {
                    // 1,800,000 ms is 30 minutes.
                    ttlMillis = 1800000L;
                }
                return new Settings2(capacity.build(), ttlMillis);
            }
        }
    }

    @VisibleForTesting
    static class Entry {
        @NonNull
        final LoadingNativeAd nativeAd;
        boolean opened;
        int hitCount;
        /**
         * Fixed at creation on the elapsedRealtime clock, so a settings change does not move it.
         */
        long expiresAt;

        Entry(@NonNull LoadingNativeAd nativeAd, long ttlMillis) {
            this(nativeAd, false, 0, ttlMillis);
        }

        private Entry(@NonNull LoadingNativeAd nativeAd, boolean opened, int hitCount,
                long ttlMillis) {
            this.nativeAd = nativeAd;
            this.opened = false;
            this.hitCount = 0;
            // elapsedRealtime is not affected by changes to the system clock
            this.expiresAt = SystemClock.elapsedRealtime() + ttlMillis;
        }

        final boolean isExpired() {
            // Counts as expired at the exact expiry instant, so a TTL of 0 yields an entry that is
            // already expired.
            return expiresAt <= SystemClock.elapsedRealtime();
        }

    }

    /**
     * Sorts entries from most to least worth keeping, checking opened, then expiry, then hitCount.
     * A(opened, hit 0) ranks above B(expired, hit 5) because opened is checked first.
     */
    static class EntryComparator implements Comparator<Entry> {

        @Override
        public int compare(Entry lhsEntry, Entry rhsEntry) {
            if (lhsEntry.opened && !rhsEntry.opened) {
                return 1;
            }

            if (!lhsEntry.opened && rhsEntry.opened) {
                return -1;
            }

            if (lhsEntry.isExpired() && !rhsEntry.isExpired()) {
                return 1;
            }

            if (!lhsEntry.isExpired() && rhsEntry.isExpired()) {
                return -1;
            }

            if (lhsEntry.hitCount < rhsEntry.hitCount) {
                return -1;
            } else if (lhsEntry.hitCount > rhsEntry.hitCount) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Called from notifyAdsAvailable on the thread that holds the source's lock.
     */
    public interface AdsAvailableListener {

        void onAdsAvailable();
    }

    /**
     * Keeps callbacks weakly, once each by identity, and forwards every event to the live ones in
     * registration order; collected callbacks are skipped but never pruned.
     */
    static class AdCallbackDispatcher implements NativeAdCallback {
        @NonNull
        private final LinkedList<WeakReference<NativeAdCallback>> listeners = new LinkedList<>();

        /**
         * A cleared reference returns null, so a null callback matches it and is not added.
         */
        private synchronized void addCallback(@Nullable NativeAdCallback callback) {
            for (WeakReference<NativeAdCallback> listener : listeners) {
                if (listener.get() == callback) {
                    return;
                }
            }
            this.listeners.add(new WeakReference<>(callback));
        }

        @Override
        public synchronized void onAdLoaded(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> listener : listeners) {
                NativeAdCallback callback = listener.get();
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        }

        @Override
        public synchronized void onAdFailed(@NonNull NativeAd adUnit,
                @NonNull ResponseStatus status) {
            for (WeakReference<NativeAdCallback> listener : listeners) {
                NativeAdCallback callback = listener.get();
                if (callback != null) {
                    callback.onAdFailed(adUnit, status);
                }
            }
        }

        @Override
        public synchronized void onAdOpened(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> listener : listeners) {
                NativeAdCallback callback = listener.get();
                if (callback != null) {
                    callback.onAdOpened(ad);
                }
            }
        }

        @Override
        public synchronized void onAdClicked(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> listener : listeners) {
                NativeAdCallback callback = listener.get();
                if (callback != null) {
                    callback.onAdClicked(ad);
                }
            }
        }

        @Override
        public synchronized void onAdClosed(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> listener : listeners) {
                NativeAdCallback callback = listener.get();
                if (callback != null) {
                    callback.onAdClosed(ad);
                }
            }
        }

        @Override
        public synchronized void onAdCompleted(@NonNull NativeAd ad) {
            for (WeakReference<NativeAdCallback> listener : listeners) {
                NativeAdCallback callback = listener.get();
                if (callback != null) {
                    callback.onAdCompleted(ad);
                }
            }
        }
    }

}
