/*
 * Starts one background thread per load call. The thread parses the ad's VAST content, resolves
 * wrappers, and lets the media, icon and companion pickers shape a VastModel. It then builds a new
 * AdData whose tag carries that model and leaves the given one untouched. Results go through post,
 * which hands them to the main looper, so the Listener is called on the UI thread: onVastLoaded
 * with the copy, or onVastFailed with the IOException.
 */
package com.belbelix.sdk.nativead.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.nativead.model.AdData;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;

import java.io.IOException;

/**
 * Parses an ad's VAST tag in the background (fetching its wrappers' tags) into a VAST model, and
 * answers on the UI thread with a copy of the ad carrying the model.
 */
public class NativeAdVastLoader {

    public interface Listener {
        void onVastLoaded(@NonNull AdData adData);

        void onVastFailed(@NonNull IOException e);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAdVastLoader(@NonNull Context context) {
        // The application context is stored so the thread keeps no reference to the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    public void load(@NonNull final AdData adData, @NonNull final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // adData.vastTag is read without a null check, so only ads that carry a VAST
                    // tag may be passed in.
                    final VastModel model = VastModel.Processor.prepare(Vast.process(adData.vastTag.content),
                            new MediaPicker(context), new IconPicker(), new CompanionAdPicker(context));
                    // newBuilder copies the ad, and the setter edits only the copy's tag builder;
                    // when the copy has no tag, setVastTag skips the setter.
                    final AdData loaded = adData.newBuilder().setVastTag(new NativeAdData.Setter<AdData.VastTag.Builder>() {
                        @Override
                        public AdData.VastTag.Builder set(@NonNull AdData.VastTag.Builder builder) {
                            return builder.setVastModel(new VastModel.Setter<VastModel.Builder>() {
                                @Override
                                public VastModel.Builder set(@NonNull VastModel.Builder modelBuilder) {
                                    // When prepare yields null, the builder given is kept (the
                                    // tag's existing model or an empty one); otherwise a builder
                                    // of the parsed model replaces it.
                                    return model == null ? modelBuilder : model.newBuilder();
                                }
                            });
                        }
                    }).build();
                    post(listener, loaded, null);
                } catch (IOException e) {
                    post(listener, null, e);
                }
            }
        }, "Sdk_NativeAdVastLoader").start();
    }

    /**
     * Exactly one of loaded and error is non-null at each call, and loaded is checked first, so a
     * null loaded means failure.
     */
    private void post(@NonNull final Listener listener, @Nullable final AdData loaded, @Nullable final IOException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded != null) {
                    listener.onVastLoaded(loaded);
                } else {
                    listener.onVastFailed(error);
                }
            }
        });
    }
}
