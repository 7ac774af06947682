package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

/**
 * Plays a video on its texture once the texture is available: owns the VideoPlayer and reports
 * its lifecycle to the listener. A muted player has its volume at 0.
 */
public class PlayerTextureView extends ScalableTextureView implements VideoPlayer.VideoPlayerListener {

  public interface Listener {
    void onPlaybackCompleted();

    void onVideoPrepared();

    void onVideoPrepare();

    void onError();

    void onMediaPlayerCreated(@NonNull VideoPlayer mediaPlayer);

    void onVideoStarted();
  }

  @Nullable
  VideoPlayer mediaPlayer;
  @Nullable
  private Listener listener;
  private boolean muted;
  private boolean prepared;
  private boolean prepareFailed;
  private boolean detachedByFullscreen;

  public PlayerTextureView(@NonNull Context context) {
    super(context);
  }

  public void setListener(@Nullable Listener listener) {
    this.listener = listener;
  }

  /**
   * A new player for the URI, if the texture is there; without it nothing is set up, and the
   * caller sets the URI again once it is.
   */
  public void setVideoUri(@NonNull Uri uri) throws IOException {
    if (!isAvailable()) {
      return;
    }
    release();
    prepared = false;
    prepareFailed = false;
    VideoPlayer player = new VideoPlayer();
    player.setListener(this);
    player.setSurfaceTexture(getSurfaceTexture());
    try {
      player.setDataSource(getContext(), uri);
    } catch (IOException e) {
      player.clearListeners();
      player.release();
      throw e;
    }
    mediaPlayer = player;
    applyVolume();
    if (listener != null) {
      listener.onMediaPlayerCreated(player);
      listener.onVideoPrepare();
    }
    player.prepare();
  }

  private void applyVolume() {
    if (mediaPlayer != null) {
      mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
    }
  }

  public void mute() {
    muted = true;
    applyVolume();
  }

  public void unmute() {
    muted = false;
    applyVolume();
  }

  public void hide() {
    setVisibility(GONE);
  }

  public int getDuration() {
    return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
  }

  public boolean isPrepareFailed() {
    return prepareFailed;
  }

  public boolean isPlaying() {
    return mediaPlayer != null && mediaPlayer.isPlaying();
  }

  public boolean isPaused() {
    return mediaPlayer != null && mediaPlayer.getState() == VideoPlayer.PlayerState.PAUSED;
  }

  /**
   * Plays a paused video on; false when there is none.
   */
  public boolean resume() {
    if (!isPaused()) {
      return false;
    }
    mediaPlayer.start();
    return true;
  }

  public void start() {
    if (mediaPlayer != null) {
      mediaPlayer.start();
    }
  }

  public void pause() {
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  public void seekTo(int position) {
    if (mediaPlayer != null) {
      mediaPlayer.seekTo(position);
    }
  }

  public void release() {
    if (mediaPlayer != null) {
      mediaPlayer.clearListeners();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * The next detach moves the view to or from fullscreen: the player goes on.
   */
  public void setDetachedByFullscreen(boolean detachedByFullscreen) {
    this.detachedByFullscreen = detachedByFullscreen;
  }

  @Override
  protected void onDetachedFromWindow() {
    if (!detachedByFullscreen) {
      release();
    }
    detachedByFullscreen = false;
    super.onDetachedFromWindow();
  }

  @Override
  public void onBufferingUpdate(int percent) {
  }

  @Override
  public void onInfo(int what) {
  }

  @Override
  public void onVideoSizeChanged(int width, int height) {
    contentWidth = width;
    contentHeight = height;
    updateTextureViewSize();
  }

  @Override
  public void onError(int what, int extra) {
    prepareFailed = !prepared;
    if (listener != null) {
      listener.onError();
    }
  }

  @Override
  public void onPlaybackCompleted() {
    if (listener != null) {
      listener.onPlaybackCompleted();
    }
  }

  /**
   * VideoPlayer starts playing as soon as it is prepared.
   */
  @Override
  public void onVideoPrepared() {
    prepared = true;
    if (listener != null) {
      listener.onVideoPrepared();
      listener.onVideoStarted();
    }
  }
}
