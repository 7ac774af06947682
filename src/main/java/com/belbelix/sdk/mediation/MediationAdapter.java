package com.belbelix.sdk.mediation;

/**
 * An ad network's adapter, as the mediation loads and releases it.
 */
public interface MediationAdapter {

    void loadAd();

    void interruptLoadAd();

    void invalidateAd();

    void onActivityPaused();

    void onActivityResumed();

    void onActivityDestroyed();

    void onClose();

    int getUniqueId();
}
