/*
 * Each call reports one stage of the ad: load start, load, show, click, close or video completion;
 * show and click carry lists of impression and click URLs.
 */
package com.belbelix.sdk.nativead.mediation;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.MediationListener;

import java.util.List;

/**
 * Hears what happens to a native mediation adapter's ad.
 */
public interface NativeMediationListener extends MediationListener {

    void onStartLoad();

    void onBannerLoaded();

    void onBannerShow(@NonNull List<String> impressionUrls);

    void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls);

    void onBannerClose();

    void onVideoComplete();
}
