/*
 * Queues one task per URL on a single shared background thread, so requests run one at a time in
 * list order. Each task opens the URL's stream through UrlStreams, closes it at once and logs
 * success or the exception.
 */
package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls tracking URLs: one GET each, off the caller's thread; the answers are not read.
 */
public final class UrlTracker {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private UrlTracker() {
    }

    public static void track(@NonNull List<String> urls) {
        // Iterating a copy fixes the set of URLs at call time, so later changes to the caller's
        // list do not reach the queue.
        for (final String url : new ArrayList<>(urls)) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try (InputStream ignored = UrlStreams.openStream(url)) {
                        VASTLog.d("Tracked " + url);
                    } catch (Exception e) {
                        VASTLog.e("Tracking failed for " + url, e);
                    }
                }
            });
        }
    }
}
