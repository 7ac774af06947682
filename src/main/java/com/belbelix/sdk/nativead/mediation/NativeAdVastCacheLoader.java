/*
 * Starts one new thread per load call. The thread looks the media URL up in MediaStorage and
 * downloads the file only when no cache path exists. Either way it publishes LOADED or FAILED
 * through the EventManager, with the media URL in the extras so that subscribers can tell which
 * media the event is about.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.belbelix.sdk.nativead.utils.MediaStorage;
import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.util.UrlStreams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Caches an ad's media file in the background (MediaStorage keeps it as long as an ad waits in
 * its pool by default, 30 minutes) and publishes the outcome through the EventManager, as
 * VastMediaLoadingEventSubscriber hears it.
 */
public class NativeAdVastCacheLoader {

    /**
     * 30 × 60 × 1000 ms, handed to each MediaStorage as its time to live.
     */
    private static final long TTL_MILLIS = 1800000L;

    @NonNull
    private final Context context;

    public NativeAdVastCacheLoader(@NonNull Context context) {
        // Only the application context is kept, so the worker thread holds no reference to the
        // context passed in.
        this.context = context.getApplicationContext();
    }

    public void load(@NonNull final VastMediaModel media) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaStorage storage = new MediaStorage(context, TTL_MILLIS);
                final Bundle extras = new Bundle();
                extras.putString(VastMediaLoadingEventSubscriber.EXTRA_MEDIA_URL, media.mediaUrl);
                // A non-null path means the file is already cached, so LOADED is published at once
                // with no download.
                String cachePath = storage.getCacheUrl(media.mediaUrl);
                try {
                    if (cachePath == null) {
                        // try-with-resources closes the stream even when save throws; an
                        // IOException from opening, reading or saving leads to FAILED.
                        try (InputStream in = UrlStreams.openStream(media.mediaUrl)) {
                            cachePath = storage.save(in, media.mediaUrl);
                        }
                    }
                    extras.putString(VastMediaLoadingEventSubscriber.EXTRA_CACHE_PATH, cachePath);
                    // Published from the worker thread with the application context; the cache
                    // path sits next to the media URL in the extras.
                    EventManager.getInstance().publish(context, VastMediaLoadingEventSubscriber.ACTION_LOADED, extras);
                } catch (IOException e) {
                    extras.putString(VastMediaLoadingEventSubscriber.EXTRA_ERROR, e.getMessage());
                    EventManager.getInstance().publish(context, VastMediaLoadingEventSubscriber.ACTION_FAILED, extras);
                }
            }
        }, "Sdk_NativeAdVastCacheLoader").start();
    }
}
