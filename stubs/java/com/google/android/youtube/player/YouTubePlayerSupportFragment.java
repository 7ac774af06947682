// Stand-in for the YouTube Android Player API (not served): no video is streamed. The fragment
// shows a plain placeholder with the video's id; a tap on it plays or pauses, and the player
// reports that to the app's listeners as a real one would.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

    private TextView screen;
    private String videoId;
    private boolean playing;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setText("Video");
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoId != null) {
                    setPlaying(!playing);
                }
            }
        });
        return screen;
    }

    /**
     * Reports success at once and ignores the key, where the YouTube API first connects to its
     * service and can report onInitializationFailure.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, this, false);
    }

    private void setPlaying(boolean play) {
        if (play && !playing && stateListener != null) {
            stateListener.onVideoStarted();
        }
        playing = play;
        if (playbackListener != null) {
            if (play) {
                playbackListener.onPlaying();
            } else {
                playbackListener.onPaused();
            }
        }
    }

    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        if (screen != null) {
            screen.setText("Video " + videoId);
        }
        // Both callbacks fire at once, with no loading delay as in the YouTube player.
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    @Override
    public void loadVideo(String videoId) {
        cueVideo(videoId);
        setPlaying(true);
    }

    @Override
    public void release() {
        playing = false;
        videoId = null;
    }

    /**
     * Fullscreen, control flags, style and the fullscreen listener below are all ignored, unlike
     * the YouTube API's player.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public void setFullscreenControlFlags(int flags) {
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
    }
}
