// Stand-in for the YouTube Android Player API (not served): the player the app drives.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void release();

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int flags);

    void cueVideo(String videoId);

    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /**
     * Empty here, whereas the YouTube API's Provider declares initialize(developerKey, listener).
     */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    /**
     * Only UNKNOWN exists here; the YouTube API's ErrorReason has more values.
     */
    enum ErrorReason {
        UNKNOWN
    }

    interface PlayerStateChangeListener {
        void onAdStarted();

        void onError(ErrorReason errorReason);

        void onLoaded(String videoId);

        void onLoading();

        void onVideoEnded();

        void onVideoStarted();
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onSeekTo(int newPositionMillis);

        void onStopped();

        void onBuffering(boolean isBuffering);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
