/*
 * Holds one native ad's state. loadMediation builds a fresh request loadable and a
 * ServerNativeAdAdapter that reports to the inner MediationEvents, which sets the loaded flag and
 * passes load, failure, click, close and video-complete events to the callback. renderAdView reads
 * the template from the server answer held in the loadable and inflates it into a dynamic ad view
 * when enabled. It then stamps the view with this ad's id and lets the adapter bind it with the
 * visibility checker and impression options. destroy marks the ad destroyed, so isReady turns
 * false, and releases the adapter's ad.
 */
package com.belbelix.sdk.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Printer;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.json2view.DynamicLayoutTemplate;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.adapter.ServerNativeAdAdapter;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.nativead.listeners.NativeAdCallback;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.vast.util.UrlTracker;

import java.util.List;
import java.util.UUID;

/**
 * One native ad of an ad unit, from its load through the mediation to its rendering. Its
 * impression URLs are called once, however often it is seen; the callback hears the rest.
 */
public class LoadingNativeAd extends PlacedNativeAd {

    /**
     * A random UUID for each instance; renderAdView writes it to the view's adId.
     */
    @NonNull
    public final String id = UUID.randomUUID().toString();
    /**
     * Whether the ad sits in its source's pool.
     */
    public boolean inFeed;
    /**
     * The mediation adapter, once the load started.
     */
    @Nullable
    public NativeMediationAdapter adapter;
    /**
     * The kind of ad view it needs, 1 to 9.
     */
    public int viewType = 1;

    @NonNull
    private final Context context;
    @NonNull
    private final String adUnitId;
    @NonNull
    private final ImpressionOptions impressionOptions;
    @NonNull
    private final VisibilityChecker visibilityChecker;
    @Nullable
    private final PhasedLoadable.Listener phasedListener;
    private final boolean dynamicTemplate;
    @Nullable
    private NativeAdCallback callback;
    @Nullable
    private GetAdLoadable getAdLoadable;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressed;

    public LoadingNativeAd(@NonNull Context context, @NonNull String adUnitId, @Nullable NativeAdCallback callback,
                           @Nullable ImpressionOptions impressionOptions, @NonNull VisibilityChecker visibilityChecker,
                           @Nullable PhasedLoadable.Listener phasedListener, @Nullable NativeAdConfig nativeAdConfig,
                           boolean dynamicTemplate) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.callback = callback;
        // A null option means the default threshold of 50 percent.
        this.impressionOptions = impressionOptions == null ? new ImpressionOptions() : impressionOptions;
        this.visibilityChecker = visibilityChecker;
        this.phasedListener = phasedListener;
        this.dynamicTemplate = dynamicTemplate;
        // viewTypeIndex is computed once from the default viewType of 1, giving 0; setting
        // viewType later does not update it.
        viewTypeIndex = viewType - 1;
    }

    public void setCallback(@Nullable NativeAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests the ad from the ad server and loads it through the server's mediation adapter.
     */
    public void loadMediation() {
        // Each call starts over with a new loadable and adapter; the adapter loads the server
        // answer into this loadable, and renderAdView reads it from there.
        getAdLoadable = new GetAdLoadable(context, new HttpClient());
        adapter = new ServerNativeAdAdapter(context, new GetServerAdCommand(adUnitId), true, getAdLoadable,
                phasedListener, new MediationEvents(), new MediationLogger());
        adapter.loadAd();
    }

    public boolean isReady() {
        // loaded is set only by onBannerLoaded, and a destroyed ad never becomes ready again.
        return loaded && !destroyed;
    }

    @Override
    public void renderAdView(@NonNull NativeAdView adView) {
        // Null until the load has an answer, so a render before then keeps the view's existing
        // children.
        final DynamicLayoutTemplate template = getAdLoadable == null || getAdLoadable.getShowAdCommand() == null
                ? null : getAdLoadable.getShowAdCommand().getNativeData().adData.template;
        // Only a DynamicNativeAdView inflates the template; any other view keeps its own layout
        // and is bound as it is.
        if (dynamicTemplate && adView instanceof DynamicNativeAdView && template != null) {
            adView.removeAllViews();
            ((DynamicNativeAdView) adView).inflate(adView.getContext(), template);
        }
        // The id is stamped even when no adapter exists yet.
        adView.adId = id;
        if (adapter != null) {
            adapter.renderAdView(adView, visibilityChecker, impressionOptions);
        }
    }

    /**
     * Releases the adapter's ad; the ad stays in its pool.
     */
    public void onActivityDestroyed() {
        if (adapter != null) {
            adapter.onActivityDestroyed();
        }
    }

    @Override
    public void destroy() {
        // Marks the ad destroyed, then releases it the same way an activity destroy does; the
        // adapter reference is kept.
        destroyed = true;
        onActivityDestroyed();
    }

    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + "LoadingNativeAd (" + id + ", ready:" + isReady() + ", inFeed:" + inFeed + ")");
    }

    /**
     * Turns the adapter's events into the callback's, and calls the tracking URLs.
     */
    private class MediationEvents implements NativeMediationListener {

        @Override
        public void onStartLoad() {
        }

        @Override
        public void onBannerLoaded() {
            // Set before the callback, so the callback sees isReady as true unless the ad was
            // destroyed.
            loaded = true;
            if (callback != null) {
                callback.onAdLoaded(LoadingNativeAd.this);
            }
        }

        @Override
        public void onFailedToLoad(@NonNull AdapterStatus status) {
            // A failure does not mark the ad destroyed; the ad just never becomes ready.
            if (callback != null) {
                callback.onAdFailed(LoadingNativeAd.this, new ResponseStatus());
            }
        }

        @Override
        public void onBannerShow(@NonNull List<String> impressionUrls) {
            // Impression URLs fire once per ad, even if it is shown again or first seen through a
            // click.
            if (!impressed) {
                impressed = true;
                UrlTracker.track(impressionUrls);
            }
        }

        @Override
        public void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
            // A click first counts as an impression, so uncalled impression URLs fire before the
            // click URLs.
            onBannerShow(impressionUrls);
            UrlTracker.track(clickUrls);
            if (callback != null) {
                callback.onAdClicked(LoadingNativeAd.this);
            }
        }

        @Override
        public void onBannerClose() {
            if (callback != null) {
                callback.onAdClosed(LoadingNativeAd.this);
            }
        }

        @Override
        public void onVideoComplete() {
            if (callback != null) {
                callback.onAdCompleted(LoadingNativeAd.this);
            }
        }
    }
}
