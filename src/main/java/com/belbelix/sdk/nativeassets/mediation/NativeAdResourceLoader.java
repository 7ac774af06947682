/*
 * Fetches up to three images of an ad on a new background thread, in the order icon, main image,
 * ad choice icon, decoding each into a bitmap and writing its pixel size and drawable onto the
 * ad's own Image objects. The outcome is then posted to the main looper. The first image that
 * fails stops the rest, and its exception is what the listener receives. The released flag is read
 * only inside the posted runnable, so release() suppresses the callback but not downloads already
 * under way, which still finish and still fill in images.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.vast.util.UrlStreams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an ad's images (icon, image, ad choice icon) in the background and tells the
 * listener on the UI thread, unless released meanwhile.
 */
public class NativeAdResourceLoader {

    public interface Listener {
        void onAllResourceLoaded(@NonNull NativeAdData.AdData adData);

        void onFailedToLoad(@NonNull IOException exception);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a write from release() on any thread is seen by the check in the
     * main-thread runnable.
     */
    private volatile boolean released;

    public NativeAdResourceLoader(@NonNull Context context) {
        // Keeps the application context rather than the one given, so a thread still downloading
        // holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public void load(@NonNull final NativeAdData.AdData adData, @NonNull final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    load(adData.icon);
                    load(adData.image);
                    // A missing adChoice is treated like a missing image: load(null) returns
                    // without doing anything.
                    load(adData.adChoice == null ? null : adData.adChoice.icon);
                } catch (IOException e) {
                    error = e;
                }
                final IOException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (failure == null) {
                            listener.onAllResourceLoaded(adData);
                        } else {
                            listener.onFailedToLoad(failure);
                        }
                    }
                });
            }
        }, "Sdk_NativeAdResourceLoader").start();
    }

    /**
     * Fields are set only after a successful decode, so when this throws, images loaded before it
     * keep their drawables and the failing one keeps null.
     */
    private void load(@Nullable NativeAdData.AdData.Image image) throws IOException {
        if (image == null) {
            return;
        }
        final Bitmap bitmap;
        try (InputStream in = UrlStreams.openStream(image.url)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // BitmapFactory.decodeStream answers null when the bytes cannot be decoded; this turns
        // that into a failure that names the URL.
        if (bitmap == null) {
            throw new IOException("Not an image: " + image.url);
        }
        image.sizePixels = new NativeAdData.AdData.Size(bitmap.getWidth(), bitmap.getHeight());
        image.drawable = new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * No listener is called after this.
     */
    public void release() {
        released = true;
    }
}
