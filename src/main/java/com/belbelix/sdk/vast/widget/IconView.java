package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.vast.R;

import java.lang.ref.WeakReference;

/**
 * This view represents an Icon with a similar layout like
 * {@link CompanionView} and extends the {@link android.webkit.WebView View} class.
 */
public class IconView extends VastWebView {

    interface IconListener {

        /**
         * Triggered when user clicks on the Icon Overlay
         *
         * @param url The {@link IconView} url
         */
        void onClickThrough(@NonNull String url);

        /**
         * Notifies that the {@link IconView icon} became visible.
         *
         * @param icon The icon {@link IconView icon view}
         */
        void onIconVisible(@NonNull IconView icon);
    }

    /**
     * Held weakly so the view does not keep the player alive. Once the reference is cleared,
     * visibility polling stops.
     */
    @Nullable
    private WeakReference<VideoPlayer> playerRef;

    /**
     * null means the icon is never shown. Zero or less means it is shown as soon as updates start.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    Integer showAfterMs;
    @Nullable
    private Runnable updateTask;
    @NonNull
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("WeakerAccess")
    IconListener listener;

    public IconView(@NonNull Context context) {
        super(context);

        // Give it a resource id for layout purposes.
        setId(R.id.avo_vast_icon);

        setVisibility(View.GONE);
    }

    @Nullable
    private Integer getCurrentPosition() {
        final VideoPlayer vid = playerRef == null ? null : playerRef.get();
        return vid == null ? null : vid.getCurrentPosition();
    }

    /**
     * The first check runs synchronously on the caller's thread. Later checks are posted every
     * 1000 ms on the main thread until the playhead reaches showAfterMs. Example: with showAfterMs
     * 5000 and position 3200, the icon stays GONE and is checked again a second later.
     */
    final void startUpdates() {
        // make sure we stop previous value
        stopUpdates();
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (showAfterMs != null) {
                    if (showAfterMs > 0) {
                        final Integer pos = getCurrentPosition();
                        // If the player is gone, polling ends and the icon keeps its current
                        // visibility.
                        if (pos == null) {
                            return;
                        }
                        if (pos < showAfterMs) {
                            // offset not reached yet, check again in a second
                            setVisibility(GONE);

                            mainHandler.postDelayed(updateTask, 1000);
                            return;
                        }
                    }

                    // The listener is called without a null check, so it must be set before the
                    // icon can show. onIconVisible fires at most once per startUpdates.
                    setVisibility(VISIBLE);
                    listener.onIconVisible(IconView.this);
                }
            }
        };
        updateTask.run();
    }

    final void stopUpdates() {
        if (updateTask != null) {
            mainHandler.removeCallbacks(updateTask);
            updateTask = null;
        }
    }

    /**
     * A null player is wrapped as well. Positions then read as null, and polling stops.
     */
    public void setMediaPlayer(@Nullable VideoPlayer mediaPlayer) {
        this.playerRef = new WeakReference<>(mediaPlayer);
    }

    static final class IconClickHandler implements OnClickListener {

        @NonNull
        private final String url;
        @NonNull
        private final IconListener listener;

        IconClickHandler(@NonNull String url, @NonNull IconListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public final void onClick(View v) {
            listener.onClickThrough(this.url);
        }
    }
}
