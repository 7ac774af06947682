/*
 * Filters the cache's loaded and failed events down to those whose media URL equals the one given
 * at construction, and forwards each match to the listener on the main thread. getEventActions
 * lists the two event names to subscribe to. The listener is read once when an event arrives, so
 * setting it to null stops later events but not one already posted.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * Listens for the caching of one media file: the cache publishes ACTION_LOADED (with the file's
 * path) or ACTION_FAILED, each with the media URL. The listener is called on the main thread.
 */
public class VastMediaLoadingEventSubscriber implements EventSubscriber {

    public static final String ACTION_LOADED = "vast_media_loaded";
    public static final String ACTION_FAILED = "vast_media_failed";
    public static final String EXTRA_MEDIA_URL = "media_url";
    public static final String EXTRA_CACHE_PATH = "cache_path";
    public static final String EXTRA_ERROR = "error";

    public interface Listener {
        void onLoaded(@NonNull String mediaUrl, @NonNull String cachePath);

        void onError(@NonNull String mediaUrl, @Nullable String cacheStatusOrErrorMsg);
    }

    @NonNull
    private final String mediaUrl;
    @Nullable
    private Listener listener;

    public VastMediaLoadingEventSubscriber(@NonNull String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    public static List<String> getEventActions() {
        return Arrays.asList(ACTION_LOADED, ACTION_FAILED);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull final String name, @Nullable final Bundle extras) {
        // Copied to a local so the posted runnable calls the listener present at receive time,
        // even if setListener changes it before the runnable runs.
        final Listener listener = this.listener;
        // The exact URL comparison lets several subscribers share the same topics; an event
        // without extras, or for another URL, is dropped.
        if (listener == null || extras == null || !mediaUrl.equals(extras.getString(EXTRA_MEDIA_URL))) {
            return;
        }
        // Posts even when already on the main thread, so the callback always runs later, never
        // inside onReceive.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ACTION_LOADED.equals(name)) {
                    listener.onLoaded(mediaUrl, extras.getString(EXTRA_CACHE_PATH));
                } else if (ACTION_FAILED.equals(name)) {
                    listener.onError(mediaUrl, extras.getString(EXTRA_ERROR));
                }
            }
        });
    }
}
