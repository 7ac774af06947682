/*
 * Wraps one MediaPlayer and keeps its own record of the player state in an AtomicReference, which
 * also serves as the lock for most calls. It forwards the player's callbacks to one listener. A
 * caller sets a data source and calls prepare, and playback starts by itself once the player
 * reports prepared. The listener then gets onVideoPrepared through the main-thread handler.
 * Callbacks other than onPrepared throw if they arrive off the main thread, and position, duration
 * and isPlaying swallow player exceptions, returning 0 or false.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Internal states
     */
    enum PlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETED,
        END,
        ERROR
    }

    /**
     * Callbacks for events of the underlying player
     */
    public interface VideoPlayerListener {

        @MainThread
        void onBufferingUpdate(int percent);

        @MainThread
        void onInfo(int what);

        @MainThread
        void onVideoSizeChanged(int width, int height);

        @MainThread
        void onError(int what, int extra);

        @MainThread
        void onPlaybackCompleted();

        @MainThread
        void onVideoPrepared();
    }

    @Nullable
    private VideoPlayerListener listener;

    @NonNull
    private final Handler handler;

    @NonNull
    final MediaPlayer mediaPlayer;

    @Nullable
    private Surface surface;

    /**
     * Updated after each player call returns, so a call that throws leaves the recorded state as
     * it was; getDuration reads it to decide whether to ask the player.
     */
    @NonNull
    final AtomicReference<PlayerState> state = new AtomicReference<>();

    /**
     * Posted rather than called directly, so the listener runs on the main thread after onPrepared
     * has already started playback.
     */
    static class PreparedNotifier implements Runnable {
        @NonNull
        private final VideoPlayerListener listener;

        private PreparedNotifier(@NonNull VideoPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onVideoPrepared();
        }
    }

    VideoPlayer() {
        this(new MediaPlayer(), new Handler(Looper.getMainLooper()));
    }

    private VideoPlayer(@NonNull MediaPlayer mediaPlayer, @NonNull Handler handler) {
        this.mediaPlayer = mediaPlayer;
        this.handler = handler;
        // Starting at IDLE lets the first setDataSource skip the reset.
        state.set(PlayerState.IDLE);

        this.mediaPlayer.setOnVideoSizeChangedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnInfoListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setScreenOnWhilePlaying(true);
    }

    /**
     * Compares the current thread with the main looper's thread and throws a RuntimeException on
     * mismatch; every callback except onPrepared calls this first.
     */
    private static void assertMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Method call should happen from the main thread");
        }
    }

    public void prepare() {
        synchronized (state) {
            // Asynchronous: the outcome arrives in onPrepared or onError, and the recorded state
            // does not change here.
            mediaPlayer.prepareAsync();
        }
    }

    public void seekTo(int position) {
        synchronized (state) {
            mediaPlayer.seekTo(position);
        }
    }

    final void setVolume(float vol, float vol2) {
        mediaPlayer.setVolume(vol, vol2);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    final void setSurfaceTexture(@Nullable SurfaceTexture surfaceTexture) {
        // The player is switched to the new surface, or to none for null, before the old surface
        // is released.
        Surface oldSurface = surface;
        if (surfaceTexture != null) {
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
        } else {
            surface = null;
            mediaPlayer.setSurface(null);
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    final void setDataSource(@NonNull Context context, @NonNull Uri uri) throws IOException {
        synchronized (state) {
            // MediaPlayer accepts a data source only when idle, so any other recorded state resets
            // the player first; for example, loading a new URI after PLAYBACK_COMPLETED.
            if (state.get() != PlayerState.IDLE) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(context, uri);
            state.set(PlayerState.INITIALIZED);
        }
    }

    public void setListener(@Nullable VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void start() {
        synchronized (state) {
            mediaPlayer.start();
            state.set(PlayerState.STARTED);
        }
    }

    final void stop() {
        synchronized (state) {
            mediaPlayer.stop();
            state.set(PlayerState.STOPPED);
        }
    }

    public void pause() {
        synchronized (state) {
            mediaPlayer.pause();
            state.set(PlayerState.PAUSED);
        }
    }

    public void release() {
        synchronized (state) {
            // Releases the player and the current surface together; the recorded state becomes
            // END, for which getDuration returns 0.
            mediaPlayer.release();
            if (surface != null) {
                surface.release();
                surface = null;
            }
            state.set(PlayerState.END);
        }
    }

    /**
     * Detaches the MediaPlayer callbacks so no further events reach this object or its listener,
     * while the listener field itself stays set.
     */
    final void clearListeners() {
        synchronized (state) {
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
        }
    }

    public boolean isPlaying() {
        boolean result = false;
        try {
            // A player in a state where isPlaying is not allowed reports false instead of
            // throwing.
            result = mediaPlayer.isPlaying();
        } catch (IllegalStateException ignored) {
        }
        return result;
    }

    public int getCurrentPosition() {
        // Not synchronized on state, and returns 0 on any exception; PlaybackTracker treats 0 as
        // no progress yet.
        int currentPos = 0;
        try {
            currentPos = mediaPlayer.getCurrentPosition();
        } catch (Exception ignored) {
        }
        return currentPos;
    }

    public int getDuration() {
        synchronized (state) {
            PlayerState playerState = state.get();
            int duration = 0;
            // Only these recorded states ask the player; IDLE, INITIALIZED, PREPARING and END
            // return 0, as does a call that throws.
            switch (playerState) {
                case PREPARED:
                case STARTED:
                case PAUSED:
                case STOPPED:
                case ERROR:
                case PLAYBACK_COMPLETED:
                    try {
                        duration = mediaPlayer.getDuration();
                    } catch (Exception ignored) {
                    }
                    break;
                default:
                    break;
            }
            return duration;
        }
    }

    @NonNull
    final PlayerState getState() {
        synchronized (state) {
            return state.get();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        assertMainThread();
        if (listener != null) {
            listener.onBufferingUpdate(i);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        assertMainThread();
        synchronized (state) {
            // Recorded before notifying, so a listener that calls getState sees
            // PLAYBACK_COMPLETED.
            state.set(PlayerState.PLAYBACK_COMPLETED);
        }
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorCode, int i1) {
        assertMainThread();
        synchronized (state) {
            // Every error moves the state to ERROR, but only codes 1 and 100 reach the listener.
            state.set(PlayerState.ERROR);
        }
        if (errorCode == 1 || errorCode == 100) {
            if (listener != null) {
                listener.onError(errorCode, i1);
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        assertMainThread();
        if (listener != null) {
            listener.onInfo(i);
        }
        // Returns false: the info is forwarded but not claimed as handled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Has no lock and no main-thread check; the AtomicReference set is atomic on its own.
        // start() follows at once, so PREPARED is recorded only briefly before STARTED.
        state.set(PlayerState.PREPARED);
        if (listener != null) {
            handler.post(new PreparedNotifier(listener));
        }
        start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int w, int h) {
        assertMainThread();
        if (listener != null) {
            listener.onVideoSizeChanged(w, h);
        }
    }
}
