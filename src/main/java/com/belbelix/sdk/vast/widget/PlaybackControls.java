/*
 * Lays out the play, info and close buttons along the bottom edge, sized from the screen's shorter
 * side, and routes their clicks to one ControlsListener. The owner shows and hides all three
 * together and can schedule hiding after three seconds on the main thread. A newer schedule, or
 * cancelAutoHide, drops the pending one. Only the close button has its own visibility switch; the
 * info button's visibility also depends on the URL it is given.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class PlaybackControls extends RelativeLayout {

  interface ControlsListener {

    void playbackClicked();

    void infoClicked(@NonNull String url);

    void closeClicked();
  }

  /**
   * Static, so one main-thread handler serves every instance; each instance removes only its own
   * runnable and leaves other instances' pending hides alone.
   */
  @NonNull
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  @NonNull
  private final PlaybackButton playButton;
  @NonNull
  private final CloseButton closeButton;
  @NonNull
  private final InfoButton infoButton;
  /**
   * The hide task currently pending on mainHandler, or null when none is scheduled.
   */
  @Nullable
  private Runnable hideRunnable;

  public PlaybackControls(@NonNull Context context) {
    super(context);

    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    final int width = metrics.widthPixels;
    final int height = metrics.heightPixels;
    final int minSize = Math.min(width, height);

    // Margin and button size are fractions of the shorter screen side: a 1080x1920 display gives
    // 108 px of side padding and 162 px square buttons.
    final int buttonMargin = (int) (minSize * 0.1);

    final int buttonSize = (int) (minSize * 0.15);

    playButton = new PlaybackButton(context);
    addView(playButton, new LayoutParamsBuilder()
        .setWidth(buttonSize)
        .setHeight(buttonSize)
        .addRule(ALIGN_PARENT_LEFT)
        .addRule(ALIGN_PARENT_BOTTOM)
        .build());

    closeButton = new CloseButton(context);
    addView(closeButton, new LayoutParamsBuilder()
        .setWidth(buttonSize)
        .setHeight(buttonSize)
        .addRule(ALIGN_PARENT_RIGHT)
        .addRule(ALIGN_PARENT_BOTTOM)
        .build());

    infoButton = new InfoButton(context);
    addView(infoButton, new LayoutParamsBuilder()
        .setWidth(buttonSize)
        .setHeight(buttonSize)
        .addRule(CENTER_HORIZONTAL)
        .addRule(ALIGN_PARENT_BOTTOM)
        .build());

    // Applied as left and right padding only, so the corner buttons sit inset from the sides while
    // staying flush with the bottom.
    this.setPadding(buttonMargin, 0, buttonMargin, 0);

  }

  public void showPlayButton() {
    playButton.showPlay();
  }

  public void showPauseButton() {
    playButton.showPause();
  }

  /**
   * Makes all three visible, including a close button hidden by setCloseEnabled(false) and an info
   * button that never received a URL.
   */
  final void showControls() {
    playButton.setVisibility(VISIBLE);
    infoButton.setVisibility(VISIBLE);
    closeButton.setVisibility(VISIBLE);
  }

  final void hideControls() {
    playButton.setVisibility(GONE);
    infoButton.setVisibility(GONE);
    closeButton.setVisibility(GONE);
  }

  /**
   * Cancels first so at most one hide is pending; calling this again restarts the three-second
   * countdown.
   */
  final void autoHideControls() {
    cancelAutoHide();

    hideRunnable = new Runnable() {
      @Override
      public void run() {
        hideControls();
      }
    };
    mainHandler.postDelayed(hideRunnable, 3000L);
  }

  final void cancelAutoHide() {
    if (hideRunnable != null) {
      mainHandler.removeCallbacks(hideRunnable);
      hideRunnable = null;
    }
  }

  public void setCloseEnabled(boolean enabled) {
    closeButton.setVisibility(enabled ? VISIBLE : GONE);
  }

  public void setInfoUrl(String infoUrl) {
    infoButton.setInfoUrl(infoUrl);
  }

  /**
   * Play and close take plain click listeners, while the info button takes an adapter so it can
   * pass along its stored URL; null unwires all three.
   */
  public void setListener(@Nullable ControlsListener listener) {
    if (listener != null) {
      playButton.setOnClickListener(new PlaybackClickListener(listener));
      closeButton.setOnClickListener(new CloseClickListener(listener));
      infoButton.setListener(new InfoListenerAdapter(listener));
    } else {
      playButton.setOnClickListener(null);
      closeButton.setOnClickListener(null);
      infoButton.setListener(null);
    }
  }

  static class PlaybackClickListener implements OnClickListener {

    @NonNull
    private final ControlsListener listener;

    private PlaybackClickListener(@NonNull ControlsListener listener) {
      this.listener = listener;
    }

    @Override
    public void onClick(View view) {
      listener.playbackClicked();
    }
  }

  static class InfoListenerAdapter implements InfoButton.InfoListener {

    @NonNull
    private final ControlsListener listener;

    private InfoListenerAdapter(@NonNull ControlsListener listener) {
      this.listener = listener;
    }

    @Override
    public void onInfoClicked(@NonNull String clickUrl) {
      listener.infoClicked(clickUrl);
    }
  }

  static class CloseClickListener implements OnClickListener {

    @NonNull
    private final ControlsListener listener;

    private CloseClickListener(@NonNull ControlsListener listener) {
      this.listener = listener;
    }

    @Override
    public void onClick(View view) {
      listener.closeClicked();
    }
  }

}
