/*
 * Adapts server-side mediation to native ads by building a NativeAdAdapter from the
 * ShowAdCommand's native data and callbacks in initBelbelixAdapter. Rendering, clearing and the
 * phased-loading calls (checkVideo, prepareVideo, notifyLoaded, isVideoAvailable) go to the
 * inherited adapter field, cast to NativeAdAdapter, and do nothing or return false while that
 * field is null. The video flag and phased listener given here are passed on to each adapter that
 * is built.
 */
package com.belbelix.sdk.nativead.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.adapters.ServerAdMediationAdapter;
import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.mediation.ImpressionOptions;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationLogger;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.mediation.NativeMediationAdapter;
import com.belbelix.sdk.nativead.mediation.NativeMediationListener;
import com.belbelix.sdk.nativead.mediation.PhasedLoadable;
import com.belbelix.sdk.network.GetAdLoadable;

/**
 * The server native ad adapter implementation.
 */
public class ServerNativeAdAdapter extends ServerAdMediationAdapter
        implements NativeMediationAdapter, PhasedLoadable {

    private final boolean videoAllowed;
    @NonNull
    private final MediationLogger logger;
    /**
     * May be null; NativeAdAdapter then acts as its own phased listener, so after its resources
     * load it checks the video and reports the ad as loaded by itself.
     */
    @Nullable
    private final PhasedLoadable.Listener phasedListener;

    public ServerNativeAdAdapter(@NonNull final Context context,
                                 @NonNull final GetServerAdCommand mediationCommand,
                                 final boolean videoAllowed,
                                 @NonNull final GetAdLoadable getAdLoadable,
                                 @Nullable final PhasedLoadable.Listener phasedListener,
                                 @NonNull final NativeMediationListener mediationListener,
                                 @NonNull final MediationLogger logger) {
        super(context, mediationCommand, getAdLoadable, mediationListener);
        this.logger = logger;
        this.videoAllowed = videoAllowed;
        this.phasedListener = phasedListener;
    }

    /**
     * Initializes with the BelbelixAdapter.
     *
     * @param showAdCommand the {@link ShowAdCommand}
     * @return an {@link com.belbelix.sdk.mediation.MediationAdapter}
     * @throws InvalidConfigurationException if {@link ShowAdCommand} is invalid
     */
    @Override
    protected MediationAdapter initBelbelixAdapter(@NonNull final ShowAdCommand showAdCommand) throws InvalidConfigurationException {
        // The NativeAdAdapter constructor throws InvalidConfigurationException when
        // getNativeData() returns null, so bad server data surface here. The mediation listener is
        // cast, so it must be a NativeMediationListener.
        return new NativeAdAdapter(context,
                showAdCommand.getNativeData(),
                showAdCommand.getCallbacks(),
                videoAllowed,
                phasedListener,
                (NativeMediationListener) mediationListener,
                logger);
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void renderAdView(@NonNull final NativeAdView adView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        // With no adapter yet, the render call is dropped silently; NativeAdAdapter would log an
        // error itself if its loaded data were missing.
        if (adapter != null) {
            ((NativeAdAdapter) adapter).renderAdView(adView, visibilityChecker, impressionOptions);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).clear();
        }
    }

    @Override
    public void onClose() {
        // Unlike the other methods, close is reported directly to the listener from the inherited
        // isDestroyed flag, without going through the adapter.
        if (!isDestroyed) {
            ((NativeMediationListener) mediationListener).onBannerClose();
        }
    }

    /**
     * Creates an {@link NativeAdAdapter}
     *
     * @param showAdCommand the {@link ShowAdCommand} containing needed data
     * @return {@link NativeAdAdapter} instance
     * @throws InvalidConfigurationException if required data are not available
     */
    private NativeAdAdapter createAdapter(@NonNull final ShowAdCommand showAdCommand) throws InvalidConfigurationException {
        // Builds an adapter with the same arguments as initBelbelixAdapter and fails in the same
        // way on null native data.
        return new NativeAdAdapter(context,
                showAdCommand.getNativeData(),
                showAdCommand.getCallbacks(),
                videoAllowed,
                phasedListener,
                (NativeMediationListener) mediationListener,
                logger);
    }

    //region PhasedLoadable

    @Override
    public void checkVideo(@NonNull final PhasedLoadable.Listener phasedAdLoad) {
        // The listener passed here gets onVideoChecked(false, ...) from the adapter when it has no
        // VAST tag content.
        if (adapter != null) {
            ((NativeAdAdapter) adapter).checkVideo(phasedAdLoad);
        }
    }

    @Override
    public void notifyLoaded() {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).notifyLoaded();
        }
    }

    @Override
    public boolean isVideoAvailable() {
        // Once an adapter exists, this is true only after its prepareVideo found a media model,
        // and it turns false again if caching that media fails.
        return adapter != null && ((NativeAdAdapter) adapter).isVideoAvailable();
    }

    @Override
    public void prepareVideo(final boolean videoAvailable) {
        if (adapter != null) {
            ((NativeAdAdapter) adapter).prepareVideo(videoAvailable);
        }
    }

    @Override
    public boolean isVideoAllowed() {
        // Read from this class's own field, so it gives an answer even before any adapter has been
        // created.
        return videoAllowed;
    }

    //endregion

    @Override
    public int getUniqueId() {
        // Gives the same id, 3, that NativeAdAdapter.getUniqueId returns.
        return 3;
    }
}
