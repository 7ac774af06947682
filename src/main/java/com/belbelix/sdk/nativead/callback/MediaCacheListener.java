package com.belbelix.sdk.nativead.callback;

import android.support.annotation.NonNull;

import com.belbelix.sdk.nativead.model.AdData;

/**
 * Hears how the caching of a native ad's video ended.
 */
public interface MediaCacheListener {

    /**
     * Invoked when the video has been cached
     * @param adData data of the ad, its media cache status LOADED
     */
    void onMediaCached(@NonNull AdData adData);

    /**
     * Invoked when the video could not be cached
     * @param adData data of the ad, its media cache status ERROR
     */
    void onMediaCacheFailed(@NonNull AdData adData);

}
