/*
 * Runs a two-stage ad load. loadAd gives the stored request to the shared loadable and starts a
 * Loader with this object as its callback. On success, the subclass builds the inner adapter from
 * the server's answer and that adapter loads; a network error or a build failure instead sends
 * ERROR to the listener. isDestroyed is set by invalidateAd and stops later loads, and lifecycle
 * calls reach the inner adapter only once it exists.
 */
package com.belbelix.sdk.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.Loader;

import java.io.IOException;

/**
 * The mediation adapter of the SDK's own ad server: it requests the ad, builds the inner adapter
 * for it and hands it the load; a failed request, or an answer no adapter can be built from, fails
 * the load.
 */
public abstract class ServerAdMediationAdapter implements MediationAdapter, Loader.Callback {

    @NonNull
    protected final Context context;
    @NonNull
    protected final MediationListener mediationListener;
    @Nullable
    protected MediationAdapter adapter;
    /**
     * Set by invalidateAd and never cleared, so after it loadAd does nothing and interruptLoadAd
     * reports no failure.
     */
    protected boolean isDestroyed;
    @NonNull
    private final GetServerAdCommand command;
    @NonNull
    private final GetAdLoadable getAdLoadable;
    @Nullable
    private Loader loader;

    protected ServerAdMediationAdapter(@NonNull Context context, @NonNull GetServerAdCommand command,
                                       @NonNull GetAdLoadable getAdLoadable, @NonNull MediationListener mediationListener) {
        this.context = context;
        this.command = command;
        this.getAdLoadable = getAdLoadable;
        this.mediationListener = mediationListener;
    }

    protected abstract MediationAdapter initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand)
            throws InvalidConfigurationException;

    @Override
    public void loadAd() {
        if (!isDestroyed) {
            // The loadable reads its request from this field, so it is set before loading starts.
            getAdLoadable.command = command;
            // Each load makes a new Loader, and invalidateAd releases only the latest one.
            loader = new Loader("Sdk_ServerAd_Loader");
            loader.startLoading(getAdLoadable, this);
        }
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        try {
            // This runs after the loadable has finished, so getShowAdCommand holds the server's
            // answer; the new inner adapter overwrites any earlier one.
            adapter = initBelbelixAdapter(getAdLoadable.getShowAdCommand());
            adapter.loadAd();
        } catch (InvalidConfigurationException e) {
            Logger.error(e.getMessage(), e);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    /**
     * A canceled load tells the listener nothing.
     */
    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException error) {
        Logger.error(error.getMessage(), error);
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void interruptLoadAd() {
        // Once the inner adapter exists, it ends its own load. Before that, the server request is
        // released here and a failure is reported, unless the adapter was already invalidated.
        if (adapter != null) {
            adapter.interruptLoadAd();
        } else if (!isDestroyed) {
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        if (loader != null) {
            loader.release();
            loader = null;
        }
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }

    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }
}
