package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ViewImpressionTracker;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.R;
import com.belbelix.sdk.nativead.callback.MediaCacheListener;
import com.belbelix.sdk.nativead.callback.MediaLayoutListener;
import com.belbelix.sdk.nativead.mediation.NativeAdVastCacheLoader;
import com.belbelix.sdk.nativead.mediation.NativeAdVastLoader;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.parsers.Callbacks;
import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.widget.NativeVastView;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The native ad adapter implementation.
 */
public class NativeAdAdapter
        implements View.OnClickListener,
        Dumpable,
        Latent,
        ViewImpressionTracker.Listener,
        MediaCacheListener,
        MediaLayoutListener,
        NativeAdVastLoader.Listener,
        NativeMediationAdapter,
        PhasedLoadable,
        PhasedLoadable.Listener,
        NativeAdResourceLoader.Listener {

    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;
    @NonNull
    private final Context context;
    @NonNull
    private final MediaLayoutListenerManager mediaLayoutListenerManager;
    @NonNull
    private final Callbacks callbacks;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    @NonNull
    private final NativeAdVastCacheLoader vastCacheLoader;
    @NonNull
    private final NativeAdVastLoader vastLoader;
    @NonNull
    private final MediationLogger logger;
    @NonNull
    private final NativeMediationListener mediationListener;
    @NonNull
    private final Latency.Builder latencyBuilder;
    @NonNull
    private final NativeAdData nativeAdData;
    private final boolean videoAllowed;
    @NonNull
    private final PhasedLoadable.Listener phasedListener;
    @Nullable
    private EventSubscriber eventSubscriber;
    private boolean videoAvailable;
    private boolean destroyed;
    @Nullable
    private AdData adData;

    /**
     * Creates a new native ad adapter
     *
     * @param context           the context
     * @param nativeAdData      the {@link NativeAdData} containing the native data
     * @param callbacks         the {@link Callbacks}
     * @param videoAllowed      used as indication whether video ads are allowed. If yes, video will be prepared for current ad.
     * @param phasedListener    the phased ad load listener
     * @param mediationListener the {@link NativeMediationListener}
     * @param logger            the {@link MediationLogger}
     * @throws InvalidConfigurationException if {@code nativeAdData} is null.
     */
    public NativeAdAdapter(
            @NonNull final Context context,
            @Nullable final NativeAdData nativeAdData,
            @NonNull final Callbacks callbacks,
            final boolean videoAllowed,
            @Nullable final PhasedLoadable.Listener phasedListener,
            @NonNull final NativeMediationListener mediationListener,
            @NonNull final MediationLogger logger) throws InvalidConfigurationException {

        this(context, nativeAdData, callbacks, videoAllowed,
                new NativeAdResourceLoader(context), new NativeAdVastCacheLoader(context),
                new Latency.Builder(), phasedListener, mediationListener, logger);
    }

    @VisibleForTesting
    private NativeAdAdapter(
            @NonNull final Context context,
            @Nullable final NativeAdData nativeAdData,
            @NonNull final Callbacks callbacks,
            final boolean videoAllowed,
            @NonNull final NativeAdResourceLoader resourceLoader,
            @NonNull final NativeAdVastCacheLoader vastCacheLoader,
            @NonNull final Latency.Builder latencyBuilder,
            @Nullable final PhasedLoadable.Listener phasedListener,
            @NonNull final NativeMediationListener mediationListener,
            @NonNull final MediationLogger logger) throws InvalidConfigurationException {

        // This check runs before any field is assigned, so a missing NativeAdData fails
        // construction outright and no half-built adapter exists.
        if (nativeAdData == null) {
            throw new InvalidConfigurationException("Received wrong data for server native controller");
        }

        this.videoAllowed = videoAllowed;
        this.context = context;
        this.mediationListener = mediationListener;
        this.logger = logger;
        // With no external listener the adapter drives its own phases: onResourcesLoaded calls
        // checkVideo, which ends in onVideoChecked, which runs prepareVideo and then notifyLoaded.
        this.phasedListener = phasedListener == null ? this : phasedListener;
        this.nativeAdData = nativeAdData;
        this.callbacks = callbacks;
        this.resourceLoader = resourceLoader;
        this.latencyBuilder = latencyBuilder;

        this.vastCacheLoader = vastCacheLoader;
        // Unlike the resource and cache loaders, the VAST loader is always created here, one per
        // adapter.
        this.vastLoader = new NativeAdVastLoader(context);
        this.impressionTrackerManager = new ViewImpressionTrackerManager();
        this.mediaLayoutListenerManager = new MediaLayoutListenerManager();
    }

    /**
     * This method will create an {@link EventSubscriber} which will receive
     * events regarding the cache/loading status of the video asset.
     * <p>
     * The {@link EventSubscriber} is only created if the vast media requires one.
     *
     * @param media The {@link VastMediaModel} containing the media information
     * @param cacheStatusListener The listener to be called whenever the {@link VastMediaModel} status changes.
     * @return The {@link EventSubscriber}, or null if none is required.
     */
    @Nullable
    private static EventSubscriber createEventSubscriber(
            @NonNull final VastMediaModel media,
            @NonNull final CacheStatusListener cacheStatusListener) {

        // A subscriber exists only when the media asks for one. A null result means no cache
        // events will be delivered for this media.
        final EventSubscriber subscriber;
        if (!media.isVastEventSubscriberRequired()) {
            subscriber = null;
        } else {
            final VastMediaLoadingEventSubscriber eventSubscriber = new VastMediaLoadingEventSubscriber(media.mediaUrl);
            eventSubscriber.setListener(cacheStatusListener);
            subscriber = eventSubscriber;
        }
        return subscriber;
    }

    /**
     * Removes a media view from a specific {@link com.belbelix.sdk.nativead.NativeAdView}
     * and invalidates it.
     *
     * @param nativeAdView The {@link com.belbelix.sdk.nativead.NativeAdView} containing the media view.
     */
    private static void removeMediaView(@NonNull final NativeAdView nativeAdView) {
        // This finds the view by the same id that createMediaView assigns, so the view from an
        // earlier render is the one removed.
        final MediaView2 mediaView = (MediaView2) nativeAdView.findViewById(R.id.avo_nativead_media_view);

        if (mediaView != null) {
            // Resetting first drops the view's listener and clears its VAST view, so the detached
            // view can no longer forward video start or completion to this adapter.
            mediaView.reset();
            mediaView.removeAllViews();

            nativeAdView.removeView(mediaView);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @UiThread
    public void onActivityPaused() {
        // NO-OP
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @UiThread
    public void onActivityResumed() {
        // NO-OP
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @UiThread
    public void onActivityDestroyed() {
        // Invalidating sets destroyed, so after the activity is gone every later callback is
        // ignored.
        invalidateAd();
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void loadAd() {
        startLoading(phasedListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void interruptLoadAd() {
        // The destroyed guard reports the failure at most once. invalidateAd sets destroyed, so a
        // second interrupt does nothing.
        if (!destroyed) {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @UiThread
    public void renderAdView(@NonNull final NativeAdView adView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // adData is set only once resources have loaded, so rendering earlier just logs and
        // returns.
        if (adData == null) {
            logger.error("[Belbelix] nativeAd is not available for showing");
            return;
        }

        // This local shadows the field. It holds the core asset data, while the field keeps the
        // VAST parts.
        final NativeAdData.AdData adData = this.adData.coreAdData;
        final VastModel vastModel = this.adData.getVastModel();
        // The old media view is removed before a new one is built, so rendering into the same view
        // again never stacks media views.
        removeMediaView(adView);

        final MediaView2 mediaView;
        // The video widget needs all three: video allowed at construction, a media container in
        // the view, and a loaded VAST model. Otherwise a null media view is passed on.
        final boolean hasVastWidget = videoAllowed && adView.getMediaContainerView() != null && vastModel != null;
        if (hasVastWidget) {
            final Drawable imageDrawable = adData.image == null ? null : adData.image.drawable;
            mediaView = createMediaView(adView.getContext(), mediaLayoutListenerManager, vastModel, imageDrawable);
        } else {
            // no need to create video media layout
            mediaView = null;
        }

        adView.renderAdData(adData, null, mediaView);

        // A false result only logs. The ad is still rendered and clickable, but no impression will
        // be recorded through the tracker.
        if (!impressionTrackerManager.add(adView, this,
                impressionOptions, visibilityChecker)) {
            logger.error("[Belbelix] nativeAd was unable to track impression");
        }

        // Every clickable view routes to onClick, which does nothing once the adapter is
        // destroyed.
        setClickListeners(adView.getClickableViews());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateAd() {
        // destroyed is set first, so any callback that arrives during or after the release steps
        // is dropped by the destroyed checks.
        destroyed = true;

        resourceLoader.release();
        // This stops cache-status events from reaching this adapter and its CacheStatusListener.
        EventManager.getInstance().unsubscribe(eventSubscriber);
        clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // Unlike invalidateAd, this leaves destroyed unchanged, so the adapter can still load and
        // render afterwards.
        impressionTrackerManager.clear();
        mediaLayoutListenerManager.clearAll();
    }

    @Override
    public void recordImpression(@NonNull final View adView) {
        // Both the impression tracker and onVideoStarted report onBannerShow with the same
        // impression URLs.
        if (!destroyed) {
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    //region View.OnClickListener

    /**
     * Sets the clickable views of {@link NativeAdView} with the
     * {@link View.OnClickListener} being the current Adapter.
     *
     * @param clickableViews    The views that should be set to be clickable.
     */
    private void setClickListeners(@NonNull final Collection<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        if (!destroyed) {
            // The click is reported to mediation before the destination URL is opened.
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            nativeAdData.openDestinationUrl(context);
        }
    }
    //endregion

    @Override
    public void onClose() {
        if (!destroyed) {
            mediationListener.onBannerClose();
        }
    }

    //region Dumpable

    /**
     * {@inheritDoc}
     */
    @Override
    public void dump(@NonNull final Printer pw, @NonNull final String prefix) {
        pw.println(prefix + "BelbelixNativeAdapter (" + this + ") {"
                + Integer.toHexString(System.identityHashCode(this)) + "}");
        impressionTrackerManager.dump(pw, prefix);
    }
    //endregion

    //region Object

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public String toString() {
        return super.toString() + "; isDestroyed:" + destroyed + "; isVideoAllowed:"
                + videoAllowed + "; " + "isVideoAvailable:" + videoAvailable;
    }
    //endregion

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Latency getLatency() {
        // A new Latency is built on each call from the builder's current measurements.
        return latencyBuilder.build();
    }

    //region Loading

    /**
     * Starts to load the data.
     *
     * @param listener phased load listener; not used by this implementation
     */
    @UiThread
    public void startLoading(@NonNull final PhasedLoadable.Listener listener) {
        // The listener argument is not read. The phases continue through phasedListener from the
        // resource loader callbacks.
        if (!destroyed) {
            mediationListener.onStartLoad();

            // The CDN measurement is stopped in onAllResourceLoaded on success, or in
            // onFailedToLoad on failure.
            latencyBuilder.startCdnMeasure();
            resourceLoader.load(nativeAdData.adData, this);
        }
    }
    //endregion

    //region Loading callbacks

    @Override
    public void checkVideo(@NonNull final PhasedLoadable.Listener phasedAdLoad) {
        // With no adData, no VAST tag or empty tag content, the answer "no video" goes straight to
        // the given listener.
        if (adData == null || adData.vastTag == null || TextUtils.isEmpty(adData.vastTag.content)) {
            phasedAdLoad.onVideoChecked(false, this);
            return;
        }
        // The result arrives in onVastLoaded or onVastFailed, and both report to phasedListener
        // rather than to phasedAdLoad.
        vastLoader.load(adData, this);
    }

    @Override
    public boolean isVideoAllowed() {
        return videoAllowed;
    }

    @Override
    public void notifyLoaded() {
        if (!destroyed) {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    @Override
    public void prepareVideo(final boolean videoAllowed) {
        final VastMediaModel mediaModel;
        // Video needs the flag from construction and the argument, both true, plus loaded data.
        if (this.videoAllowed && videoAllowed && adData != null) {
            mediaModel = adData.getMediaModel();
        } else {
            mediaModel = null;
        }

        if (mediaModel != null) {
            // Video counts as available as soon as a media model exists, even when no cache
            // subscriber is needed.
            videoAvailable = true;
            // The listener captures adData as it is now, and each cache event produces a copy of
            // that snapshot.
            eventSubscriber = createEventSubscriber(mediaModel, new CacheStatusListener(adData, this));
            if (eventSubscriber != null) {
                // Caching starts only when a subscriber exists to receive its status, and after it
                // subscribed, so that an already cached file's event can't come first.
                EventManager.getInstance().subscribe(eventSubscriber, VastMediaLoadingEventSubscriber.getEventActions());
                vastCacheLoader.load(mediaModel);
            }
        } else {
            videoAvailable = false;
        }
    }

    @Override
    public void onAllResourceLoaded(@NonNull final NativeAdData.AdData adData) {
        // This callback has no destroyed guard, so data loaded after invalidation is still stored
        // and forwarded.
        latencyBuilder.stopCdnMeasure();
        this.adData = new AdData.Builder(adData).build();
        phasedListener.onResourcesLoaded(this);
    }

    @Override
    public void onFailedToLoad(@NonNull final IOException exception) {
        // After destruction, resource failures are logged nowhere and not reported.
        if (!destroyed) {
            latencyBuilder.stopCdnMeasure();
            logger.error("[Belbelix] failed to load images", exception);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void onVideoStarted() {
        if (!destroyed) {
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    @Override
    public void onResourcesLoaded(@NonNull final PhasedLoadable loadable) {
        if (!destroyed) {
            // Without video the ad is reported loaded at once. With video, loaded is reported only
            // after the check finishes.
            if (videoAllowed) {
                checkVideo(this);
            } else {
                mediationListener.onBannerLoaded();
            }
        }
    }

    @Override
    public void onVideoCompleted() {
        if (!destroyed) {
            mediationListener.onVideoComplete();
        }
    }

    @Override
    public void onVideoChecked(boolean videoAvailable, @NonNull final PhasedLoadable loadable) {
        // Video state is settled before notifyLoaded, so isVideoAvailable is current when the
        // mediation listener hears of the load.
        prepareVideo(videoAvailable);
        notifyLoaded();
    }

    //endregion

    //region Cache and VAST callbacks

    @Override
    public void onMediaCached(@NonNull final AdData data) {
        // CacheStatusListener.onLoaded calls this with a copy whose media cache status is LOADED
        // and carries the cache URL.
        this.adData = data;
        // A media view rendered before the cache finished may have subscribed too late for its
        // event: it sets up again with the cached file on its next measure.
        for (final MediaView2 mediaView : mediaLayoutListenerManager.mediaLayouts.keySet()) {
            mediaView.vastView.clear();
            mediaView.vastView.setListener(mediaView);
            mediaView.vastView.setVast(data.getVastModel());
            mediaView.vastView.requestLayout();
        }
    }

    @Override
    public void onMediaCacheFailed(@NonNull final AdData loadedData) {
        // CacheStatusListener.onError calls this with a copy whose cache status is ERROR, so video
        // is marked unavailable.
        adData = loadedData;
        videoAvailable = false;
    }

    @Override
    public int getUniqueId() {
        // This is the same value ServerNativeAdAdapter returns.
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onVastLoaded(@NonNull final AdData loadedData) {
        if (destroyed) {
            return;
        }
        adData = loadedData;
        // Video counts as available only when the VAST response produced a media model.
        if (adData.getMediaModel() != null) {
            phasedListener.onVideoChecked(true, this);
        } else {
            phasedListener.onVideoChecked(false, this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onVastFailed(@NonNull final IOException e) {
        phasedListener.onVideoChecked(false, this);
    }
    //endregion

    /**
     * This method will construct a new {@link MediaView2} view which holds
     * the media data fetched by VAST plus the image of the {@link AdData} currently
     * loaded in order to be rendered in the {@link NativeAdView}
     * <p>
     * In addition, it will register the MediaView in a map in order to preserve the listener
     * required for the video playback progression.
     *
     * @param context              This is the {@link Context}
     * @param mediaLayoutListeners This is the holder of the MediaLayouts created
     * @param vastModel            This is the VastModel containing all the data required for the {@link NativeVastView} creation
     * @param imageDrawable        This is the {@link Drawable} of an image to be set at the {@link ImageView} for rendering
     * @return A {@link MediaView2} representing the MediaView to be rendered
     */
    @NonNull
    private MediaView2 createMediaView(@NonNull final Context context,
                                       @NonNull final MediaLayoutListenerManager mediaLayoutListeners,
                                       @NonNull final VastModel vastModel,
                                       @Nullable final Drawable imageDrawable) {

        final MediaView2 mediaView = new MediaView2(context);
        // This id is what removeMediaView searches for on the next render.
        mediaView.setId(R.id.avo_nativead_media_view);
        // capture if we want to fire events (register the ad data)
        mediaLayoutListeners.register(mediaView, this);
        // The VAST model is set after registration, so the view's listener is already wired when
        // playback callbacks can start.
        mediaView.vastView.setVast(vastModel);

        // Without a drawable the image stays GONE and is not clickable. A VAST error then hides
        // the whole media view.
        if (imageDrawable != null) {
            mediaView.imageView.setImageDrawable(imageDrawable);
            mediaView.imageView.setOnClickListener(this);
        }
        return mediaView;
    }

    //region Inner Classes

    /**
     * Handler of the {@link MediaView2} currently created for a specific {@link AdData}
     */
    static class MediaLayoutListenerManager {
        /**
         * Views stay referenced here until clearAll, so each render adds an entry until the
         * adapter is cleared.
         */
        @VisibleForTesting
        @NonNull
        final Map<MediaView2, MediaLayoutListener> mediaLayouts = new HashMap<>();

        private MediaLayoutListenerManager() {
        }

        public void register(@NonNull final MediaView2 mediaLayout,
                             @NonNull final MediaLayoutListener listener) {
            // The VAST view reports to the MediaView2, which forwards video start and completion
            // to this listener.
            mediaLayout.listener = listener;
            mediaLayout.vastView.setListener(mediaLayout);
            mediaLayouts.put(mediaLayout, listener);
        }

        public void clearAll() {
            // Each view is reset before the map is emptied, so views still on screen stop
            // forwarding to the old listener.
            for (final MediaView2 mediaView : mediaLayouts.keySet()) {
                mediaView.reset();
            }
            mediaLayouts.clear();
        }
    }

    /**
     * It will listen events of the video asset.
     * <p>
     * On each event it informs the provided {@link MediaCacheListener} with a copy of the
     * {@link AdData} carrying the new {@link CacheStatus} of the {@link VastMediaModel}.
     */
    static class CacheStatusListener implements VastMediaLoadingEventSubscriber.Listener {

        @NonNull
        private final AdData adData;
        @NonNull
        private final MediaCacheListener cacheListener;

        CacheStatusListener(@NonNull final AdData adData, @NonNull final MediaCacheListener cacheListener) {
            this.adData = adData;
            this.cacheListener = cacheListener;
        }

        @Override
        public void onLoaded(@NonNull final String mediaUrl, @NonNull final String cacheUrl) {
            // Success goes to the adapter through onMediaCached, which stores the updated copy.
            final CacheStatus cacheStatus = new CacheStatus(CacheStatus.Status.LOADED, cacheUrl);
            cacheListener.onMediaCached(buildAdData(cacheStatus));
        }

        @Override
        public void onError(@NonNull final String mediaUrl, @Nullable final String errorMsg) {
            final CacheStatus cacheStatus = new CacheStatus(CacheStatus.Status.ERROR);
            // Failure goes through onMediaCacheFailed, which stores the copy and clears videoAvailable.
            cacheListener.onMediaCacheFailed(buildAdData(cacheStatus));
        }

        @NonNull
        private AdData buildAdData(@NonNull final CacheStatus cacheStatus) {
            // This rebuilds a copy of adData and changes only the media model's cache status. Each
            // Setter.set casts its argument to the builder for its own level: VAST tag, then VAST
            // model, then media model.
            return adData.newBuilder().setVastTag(new NativeAdData.Setter() {
                @Override
                public Object set(@NonNull Object value) {
                    return apply((AdData.VastTag.Builder) value);
                }

                public AdData.VastTag.Builder apply(@NonNull final AdData.VastTag.Builder builder) {
                    return builder.setVastModel(new VastModel.Setter() {
                        @Override
                        public Object set(@NonNull Object value) {
                            return apply((VastModel.Builder) value);
                        }

                        public VastModel.Builder apply(@NonNull VastModel.Builder builder) {
                            return builder.setVastMediaModel(new VastModel.Setter() {
                                @Override
                                public Object set(@NonNull Object value) {
                                    return apply((VastMediaModel.Builder) value);
                                }

                                public VastMediaModel.Builder apply(@NonNull VastMediaModel.Builder builder) {
                                    return builder.setCacheStatus(cacheStatus);
                                }
                            });
                        }
                    });
                }
            }).build();
        }
    }

    /**
     * This is the {@link RelativeLayout} which will encapsulate the
     * {@link NativeVastView} in order to service the
     * {@link MediaLayoutListener} methods
     */
    static class MediaView2 extends RelativeLayout implements NativeVastView.Listener {

        @NonNull
        final ImageView imageView;
        @NonNull
        final NativeVastView vastView;
        @Nullable
        MediaLayoutListener listener;

        MediaView2(@NonNull final Context context) {
            this(context, null);
        }

        /**
         * Every constructor ends up here with null attributes and a default style of 0.
         */
        private MediaView2(@NonNull final Context context, @Nullable final AttributeSet attrs) {
            this(context, null, 0);
        }

        private MediaView2(@NonNull final Context context,
                           @Nullable final AttributeSet attrs,
                           final int defStyleAttr) {
            super(context, attrs, 0);

            final RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            this.setLayoutParams(containerLayoutParams);
            // transparent background
            this.setBackgroundColor(Color.TRANSPARENT);

            final RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            imageView = new ImageView(context);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setBackgroundColor(Color.TRANSPARENT);

            // initially will be invisible
            imageView.setVisibility(View.GONE);
            // The image is added before the VAST view, so when both are visible the VAST view
            // draws on top.
            addView(imageView);

            final RelativeLayout.LayoutParams vastLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            vastLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            vastView = new NativeVastView(context);
            vastView.setLayoutParams(vastLayoutParams);
            vastView.setBackgroundColor(Color.TRANSPARENT);

            addView(vastView);
        }

        /**
         * After reset, video start and completion are no longer forwarded, because listener is
         * null.
         */
        final void reset() {
            listener = null;
            vastView.clear();
        }

        @Override
        public void onClick() {
            // Clicks on the MediaLayout are ignored
        }

        @Override
        public void onError() {
            // Posting runs the visibility changes on the UI thread through the view's message
            // queue.
            post(new Runnable() {
                @Override
                public void run() {
                    // The static image is shown as a fallback if there is one. Otherwise the whole
                    // media view is hidden.
                    if (imageView.getDrawable() != null) {
                        imageView.setVisibility(View.VISIBLE);
                        vastView.setVisibility(View.GONE);
                    } else {
                        setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onCompleted() {
            if (listener != null) {
                 listener.onVideoCompleted();
            }
        }

        @Override
        public void onStarted() {
            // The container is made visible again because an earlier onError may have hidden it.
            this.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            vastView.setVisibility(View.VISIBLE);

            if (listener != null) {
                listener.onVideoStarted();
            }
        }
    }
    //endregion
}
