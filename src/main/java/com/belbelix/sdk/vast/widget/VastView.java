/*
 * Plays a VAST video ad on a SurfaceView with overlaid controls, a loading spinner, an optional
 * HTML icon and a companion view, and reports clicks, completion, closing and errors to a
 * Listener. setVast configures the children and, when there is video, registers for the surface
 * callback. surfaceCreated then builds and prepares a new VideoPlayer, and onVideoPrepared seeks,
 * starts playback and resumes tracking. The flags prepared, paused, stopped and wasPlaying are
 * shared by the tap, lifecycle and player callbacks to decide whether to resume. playbackPosition
 * carries the resume point over to a new player. Tracking goes through null-checked helpers that
 * forward to the PlaybackTracker.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.domain.CompanionAdModel;
import com.belbelix.sdk.vast.domain.VastIcon;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vast.widget.tracking.VisibilityTracker2;

/**
 * View responsible for displaying Vast Video
 */
public class VastView extends RelativeLayout implements SurfaceHolder.Callback,
                                                         PlaybackControls.ControlsListener,
                                                         VideoPlayer.VideoPlayerListener {

  public interface Listener {

    void onClick();

    void onCompleted();

    void onClosed();

    void onError();
  }

  private static final String TAG = "VastView";

  private int videoWidth;
  private int videoHeight;
  /**
   * Position saved by pauseVideo. onVideoPrepared uses it to seek a fresh player, and resumeVideo
   * uses it to check that the player is still near that point.
   */
  private int playbackPosition;

  private boolean prepared;
  /**
   * Set when a player error is handled; it suppresses the later skip, close and unmute events, the
   * tracker's end marking and the onCompleted callback.
   */
  private boolean stopped;
  /**
   * True between pauseVideo and resumeVideo. While it is set, onVideoPrepared keeps the player
   * paused and a tap on the container shows the controls without auto-hiding them.
   */
  private boolean paused;
  /**
   * Records whether the player was running when pausePlayback ran, so resumePlayback restarts only
   * video that was playing.
   */
  private boolean wasPlaying;

  @Nullable
  private VideoPlayer mediaPlayer;
  @Nullable
  private Listener listener;
  @Nullable
  private SurfaceHolder surfaceHolder;
  @Nullable
  private VastModel vastModel;

  /**
   * Created by setVast from the model; every track helper below skips silently while it is null.
   */
  @Nullable
  private PlaybackTracker tracker;

  @NonNull
  private final SurfaceView surfaceView;
  @NonNull
  private final RelativeLayout container;
  @NonNull
  private final PlaybackControls controls;
  @NonNull
  private final VideoProgressBar progressBar;
  @NonNull
  private final IconView iconView;
  @NonNull
  private final CompanionView companionView;

  @Nullable
  private VisibilityTracker2 visibilityTracker;
  /**
   * Pauses when the view is reported hidden and resumes when it is reported visible. onPause
   * detaches it and onResume reattaches it.
   */
  @NonNull
  private final VisibilityTracker2.VisibilityListener visibilityListener;

  public VastView(@NonNull Context context) {
    super(context);

    setPadding(0, 0, 0, 0);
    setBackgroundColor(Color.BLACK);

    surfaceView = new SurfaceView(context);
    surfaceView.setId(R.id.avo_vast_surface);
    addView(surfaceView, new LayoutParamsBuilder()
        .setHeight(LayoutParams.MATCH_PARENT)
        .setWidth(LayoutParams.MATCH_PARENT)
        .build());

    container = new RelativeLayout(context);
    container.setBackgroundColor(Color.TRANSPARENT);
    addView(container, new LayoutParamsBuilder()
        .setHeight(LayoutParams.MATCH_PARENT)
        .setWidth(LayoutParams.MATCH_PARENT)
        .build());

    controls = new PlaybackControls(context);
    // The view is its own ControlsListener, so play, info and close taps land in playbackClicked,
    // infoClicked and closeClicked.
    controls.setListener(this);
    addView(controls, new LayoutParamsBuilder()
        .setWidth(LayoutParams.MATCH_PARENT)
        .setHeight(LayoutParams.WRAP_CONTENT)
        .addRule(ALIGN_PARENT_BOTTOM)
        .build());

    progressBar = new VideoProgressBar(context);
    addView(progressBar, new LayoutParamsBuilder()
        .setWidth(LayoutParams.WRAP_CONTENT)
        .setHeight(LayoutParams.WRAP_CONTENT)
        .addRule(CENTER_IN_PARENT)
        .build());

    // Icon and companion are added here; setVast later sets their width and height from the model
    // through their existing layout params.
    iconView = new IconView(context);
    addView(iconView, new LayoutParamsBuilder()
        .setWidth(LayoutParams.WRAP_CONTENT)
        .setHeight(LayoutParams.WRAP_CONTENT)
        .addRuleWithDefault(ALIGN_PARENT_RIGHT)
        .addRuleWithDefault(ALIGN_PARENT_TOP)
        .build());

    companionView = new CompanionView(context);
    addView(companionView, new LayoutParamsBuilder()
        .setWidth(LayoutParams.WRAP_CONTENT)
        .setHeight(LayoutParams.WRAP_CONTENT)
        .addRuleWithDefault(CENTER_IN_PARENT)
        .build());

    visibilityListener = new VisibilityTracker2.VisibilityListener() {
      @Override
      public void onVisibilityChanged(@NonNull View view, boolean isVisible) {
        if (isVisible) {
          resumePlayback();
        } else {
          pausePlayback();
        }
      }
    };
  }

  /**
   * The surface callback is registered only here, so playback can begin only from a surfaceCreated
   * that follows this call. Each call also creates a new PlaybackTracker.
   */
  public void setVast(@NonNull VastModel vastModel) {
    this.vastModel = vastModel;

    // container just for a click listener
    container.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // While playing, a tap shows the controls and schedules them to hide after three seconds.
        // While paused, they stay until the next action. With no player, nothing happens.
        if (mediaPlayer != null) {
          if (mediaPlayer.isPlaying()) {
            controls.showControls();
            controls.autoHideControls();
          } else if (paused) {
            controls.showControls();
          }
        }
      }
    });

    if (vastModel.mediaModel != null) {
      controls.setInfoUrl(vastModel.mediaModel.videoClickThroughUrl);
    }

    final IconView.IconListener iconListener = new IconView.IconListener() {
      @Override
      public void onIconVisible(@NonNull IconView iconView) {
        onIconClicked();
      }

      @Override
      public void onClickThrough(@NonNull String url) {
        pauseVideo();
        controls.cancelAutoHide();
        iconView.stopUpdates();

        trackExpand();
        trackPause();

        if (listener != null) {
          listener.onClick();
        }

        // processClickThrough returns false when no activity resolves the URL. Only then is
        // resuming attempted, and resumeVideo can still refuse if the player has moved on or
        // reached its end.
        if (!processClickThrough(url) && resumeVideo()) {
          // we did not leave the app
          controls.autoHideControls();
          iconView.startUpdates();
          trackPlay();
        }
      }
    };

    final VastIcon iconModel = vastModel.iconModel;
    iconView.listener = iconListener;
    if (iconModel != null) {

      // The icon's offset becomes its showAfterMs delay; a click handler is attached only for a
      // non-empty click-through URL.
      iconView.showAfterMs = vastModel.iconModel.offset;
      if (!TextUtils.isEmpty(iconModel.clickThroughUrl)) {
        iconView.setOnClickListener(
            new IconView.IconClickHandler(iconModel.clickThroughUrl, iconListener));
      }

      // Model sizes are scaled by display density, so a 40 x 40 icon at density 2.0 becomes 80 x
      // 80 pixels.
      final float scale = iconView.getResources().getDisplayMetrics().density;
      iconView.getLayoutParams().height = Math.round(scale * iconModel.height);
      iconView.getLayoutParams().width = Math.round(scale * iconModel.width);
      iconView.loadHtml(iconModel.resourceUrl);
    }

    final CompanionView.ClickThroughListener companionListener =
        new CompanionView.ClickThroughListener() {
          @Override
          public void onClickThrough(@NonNull String clickThroughUrl) {
            trackCompanionClick();

            if (listener != null) {
              listener.onClick();
            }

            // The companion click ends the ad only when an external activity actually opened: it
            // reports the close, releases the player and stops the auto-hide and icon timers.
            if (processClickThrough(clickThroughUrl)) {
              if (!stopped) {
                trackClose();
                trackUnmute();
              }

              if (listener != null) {
                listener.onClosed();
              }

              releaseMediaPlayer();

              trackPause();
              controls.cancelAutoHide();
              iconView.stopUpdates();
            }
          }
        };

    final CompanionAdModel companionAdModel = vastModel.companionAdModel;
    if (companionAdModel != null) {

      // set up click listener
      if (!TextUtils.isEmpty(companionAdModel.clickThroughUrl)) {
        companionView.setOnClickListener(
            new CompanionView.CompanionClickHandler(companionAdModel.clickThroughUrl,
                companionListener));
      }

      // set companion dimensions
      final float scale = companionView.getResources().getDisplayMetrics().density;
      companionView.getLayoutParams().height = Math.round(scale * companionAdModel.height);
      companionView.getLayoutParams().width = Math.round(scale * companionAdModel.width);
      // Needed because the existing params object is changed in place, which by itself does not
      // trigger a new layout pass.
      companionView.requestLayout();

      // load companion resource
      companionView.loadHtml(companionAdModel.resourceType);
    }

    tracker = new PlaybackTracker(vastModel);

    // A companion-only ad skips the surface and player entirely. Video views are hidden, the
    // controls are hidden but the close button is shown again, and the tracker gets event 19 at
    // once, the same id trackComplete sends.
    if (!vastModel.hasVideo() && vastModel.hasCompanionAd()) {
      surfaceView.setVisibility(GONE);
      progressBar.setVisibility(GONE);
      controls.hideControls();
      controls.setCloseEnabled(true);
      iconView.setVisibility(GONE);
      companionView.setVisibility(VISIBLE);

      tracker.trackEvent(19);
    } else {
      surfaceHolder = surfaceView.getHolder();
      surfaceHolder.addCallback(this);
      // PUSH_BUFFERS is the legacy surface type older Android versions require for MediaPlayer
      // output; newer versions ignore this call.
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
  }

  public void setListener(final @NonNull Listener listener) {
    this.listener = listener;
  }

  @Override
  public void surfaceCreated(final SurfaceHolder holder) {
    VASTLog.d(TAG, "surfaceCreated -- (SurfaceHolder callback)");

    // Without a media model there is nothing to play, so no player, visibility tracker or spinner
    // is set up.
    if ((vastModel == null) || (vastModel.mediaModel == null)) {
      return;
    }

    try {
      // A new surface always gets a new player; any earlier one is stopped and released first so
      // two players never share the display.
      releaseMediaPlayer();
      mediaPlayer = new VideoPlayer();
      mediaPlayer.setListener(this);

      mediaPlayer.mediaPlayer.setDisplay(holder);

      iconView.setMediaPlayer(mediaPlayer);

      if (tracker != null) {
        tracker.attachPlayer(mediaPlayer);
      }

      prepared = false;

      // Replaced on each surface so only one visibility tracker observes this view.
      if (visibilityTracker != null) {
        visibilityTracker.detach();
      }
      visibilityTracker = new VisibilityTracker2(this);
      visibilityTracker.setListener(visibilityListener);

      final String videoPath = vastModel.mediaModel.mediaUrl;
      VASTLog.d(TAG, "URL for media file:" + videoPath);

      mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath));
      // The spinner stays visible until onVideoPrepared hides it. Failures here are reported as
      // an error and close the ad.
      mediaPlayer.prepare();
      progressBar.setVisibility(VISIBLE);
    } catch (final Exception e) {
      // A setup failure goes through onError, which, when a player exists, closes the ad and calls
      // Listener.onError; nothing is retried.
      VASTLog.e(TAG, e.getMessage(), e);
      onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
    }

    // Reached even after a failure. A view paused before this surface appeared tries to resume at
    // once, and resumeVideo decides whether the new player may start.
    if (paused && resumeVideo()) {
      controls.autoHideControls();
      iconView.startUpdates();
      tracker.resumeChecks();
    }
  }

  /**
   * Unless the ad stopped on an error, sends the same three event ids as trackSkip, trackClose and
   * trackUnmute. It then releases the tracker and detaches visibility tracking.
   */
  public void destroy() {
    if (!stopped && tracker != null) {
      tracker.trackEvent(18);
      tracker.trackEvent(15);

      tracker.trackEvent(16);
    }

    if (tracker != null) {
      tracker.release();
    }

    if (visibilityTracker != null) {
      visibilityTracker.detach();
    }
  }

  @Override
  public void onVideoPrepared() {

    VASTLog.d(TAG, "entered onPrepared called --(MediaPlayer callback) ....about to play");

    // Returns if the player was released before preparation finished.
    if (mediaPlayer == null) {
      return;
    }

    prepared = true;

    trackStart();

    // Uses the size last reported to onVideoSizeChanged; if none has arrived, both are 0 and the
    // surface keeps its full-size layout.
    calculateAspectRatio(videoWidth, videoHeight);

    progressBar.setVisibility(GONE);

    VASTLog.d(TAG, "current location in video:" + playbackPosition);

    // A non-zero position means this player replaces an earlier one, so playback continues from
    // where pauseVideo last saved it.
    if (playbackPosition > 0) {
      VASTLog.d(TAG, "seeking to location:" + playbackPosition);
      mediaPlayer.seekTo(playbackPosition);
    }

    // A view paused during preparation stays paused. Otherwise playback starts, the controls
    // auto-hide, icon updates run and tracking checks resume.
    if (paused) {
      if (mediaPlayer.isPlaying()) {
        VASTLog.d(TAG, "pausing video");
        mediaPlayer.pause();
      }
    } else {
      mediaPlayer.start();
      controls.autoHideControls();
      iconView.startUpdates();
      trackPlay();
    }
  }

  @Override
  public void onError(int what, int extra) {
    VASTLog.e(TAG, "entered onError -- (MediaPlayer callback)");
    VASTLog.e(TAG, "Shutting down Activity due to Media Player errors: " +
        "WHAT:" + what +
        ": EXTRA:" + extra + ":");

    // Only the first error with a live player acts, because closeClicked releases the player and
    // later error callbacks only log. stopped is set first so that closeClicked skips its skip and
    // close events.
    if (mediaPlayer != null) {
      stopped = true;
      trackError();

      closeClicked();

      if (listener != null) {
        listener.onError();
      }
    }
  }

  @Override
  public void onBufferingUpdate(int percent) {
  }

  /**
   * Only stored here; the surface layout is recalculated from these values in onVideoPrepared.
   */
  @Override
  public void onVideoSizeChanged(int width, int height) {
    VASTLog.d(TAG, "entered onVideoSizeChanged -- (MediaPlayer callback)");

    videoWidth = width;
    videoHeight = height;

    VASTLog.d(TAG, "video size: " + videoWidth + "x" + videoHeight);
  }

  @Override
  public void onInfo(int what) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    VASTLog.d(TAG, "entered surfaceChanged -- (SurfaceHolder callback)");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    VASTLog.d(TAG, "entered surfaceDestroyed -- (SurfaceHolder callback)");
  }

  /**
   * Detaching the visibility listener first keeps a visibility change during the pause from
   * restarting playback.
   */
  public void onPause() {
    if (visibilityTracker != null) {
      visibilityTracker.setListener(null);
    }
    pausePlayback();
  }

  public void onResume() {
    if (visibilityTracker != null) {
      visibilityTracker.setListener(visibilityListener);
    }
    resumePlayback();
  }

  @Override
  public void onPlaybackCompleted() {

    VASTLog.d(TAG, "entered onCompletion -- (MediaPlayer callback)");

    if (mediaPlayer == null) {
      return;
    }

    controls.cancelAutoHide();
    iconView.stopUpdates();

    trackPause();

    // hide player view, show companion view
    surfaceView.setVisibility(GONE);
    progressBar.setVisibility(GONE);

    // Hiding and then showing the controls makes all three buttons visible. Together with
    // bringToFront, this keeps them above the companion view.
    controls.hideControls();
    iconView.setVisibility(GONE);
    companionView.setVisibility(VISIBLE);

    controls.showControls();
    controls.bringToFront();

    // Before KitKat, an explicit invalidate and layout request make sure the visibility changes
    // are drawn.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      this.invalidate();
      this.requestLayout();
    }

    // redraw the companion view after a short delay
    this.postDelayed(new Runnable() {
      @Override
      public void run() {
        companionView.invalidate();
      }
    }, 100);

    // The complete event is sent even after an error. The tracker is marked ended and onCompleted
    // is called only when the ad did not stop on an error.
    trackComplete();

    if (!stopped) {
      finishTracking();

      if (listener != null) {
        listener.onCompleted();
      }
    }
  }

  /**
   * A playing video pauses and shows the play icon. A paused one resumes if resumeVideo allows and
   * shows the pause icon. A prepared but never-started one starts. A tap before preparation does
   * nothing.
   */
  @Override
  public void playbackClicked() {
    VASTLog.d(TAG, "entered playPauseClicked");

    if (mediaPlayer == null) {
      VASTLog.e(TAG, "mediaPlayer is null when playPauseButton was clicked");
      return;
    }

    final boolean isPlaying = mediaPlayer.isPlaying();
    VASTLog.d(TAG, "isPlaying:" + isPlaying);

    if (isPlaying) {
      pauseVideo();
      controls.cancelAutoHide();
      iconView.stopUpdates();

      trackPause();

      controls.showPlayButton();

      // These click events are sent in addition to the trackPause and trackPlay calls made around
      // them.
      trackPauseClick();
    } else if (paused) {
      if (resumeVideo()) {
        controls.autoHideControls();
        iconView.startUpdates();
        trackPlay();
      }

      controls.showPauseButton();

      trackResumeClick();
    } else if (prepared) {
      paused = false;
      mediaPlayer.start();

      controls.showPauseButton();
      controls.autoHideControls();
      iconView.startUpdates();

      trackPlay();
    }
  }

  /**
   * Pauses and hides everything before opening the URL. If no activity can handle it, the controls
   * return and playback resumes when resumeVideo allows.
   */
  @Override
  public void infoClicked(@NonNull String url) {
    pauseVideo();
    controls.cancelAutoHide();
    iconView.stopUpdates();

    trackPause();
    controls.hideControls();
    trackInfo();

    if (listener != null) {
      listener.onClick();
    }

    if (!processClickThrough(url)) {
      // we did not leave the app
      controls.showControls();

      if (resumeVideo()) {
        controls.autoHideControls();
        iconView.startUpdates();
        trackPlay();
      }
    }
  }

  /**
   * Also reached from onError. The player is released before the listener is notified, so any
   * later player callback finds mediaPlayer null.
   */
  @Override
  public void closeClicked() {

    VASTLog.d(TAG, "Entered closeClicked()");

    if (!stopped) {
      trackSkip();
      trackClose();
    }

    releaseMediaPlayer();

    trackPause();
    controls.cancelAutoHide();
    iconView.stopUpdates();

    if (listener != null) {
      listener.onClosed();
    }
  }

  public void setCloseButtonEnabled(boolean isEnabled) {
    controls.setCloseEnabled(isEnabled);
  }

  private void onIconClicked() {
    if (tracker != null) {
      tracker.trackClose();
    }
  }

  /**
   * Fits the video inside the whole display, not this view, keeping its aspect ratio and centring
   * it. For a 1080x1920 screen and a 1280x720 video the ratios are 0.84375 and about 2.667, so the
   * scale is 0.84375 and the surface becomes 1080x607 after truncation.
   */
  private void calculateAspectRatio(int videoWidth, int videoHeight) {

    final DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
    final int screenWidth = screenMetrics.widthPixels;
    final int screenHeight = screenMetrics.heightPixels;

    VASTLog.d(TAG, "entered calculateAspectRatio");

    // if video width or video height is 0, skip this calculation and do not update anything
    if ((videoWidth == 0) || (videoHeight == 0)) {
      VASTLog.w(TAG, "videoWidth or videoHeight is 0, skipping calculateAspectRatio");
      return;
    }

    VASTLog.d(TAG, "calculating aspect ratio");

    final double widthRatio = 1.0 * screenWidth / videoWidth;
    final double heightRatio = 1.0 * screenHeight / videoHeight;
    final double scaleRatio = Math.min(widthRatio, heightRatio);

    final int surfaceWidth = (int) (scaleRatio * videoWidth);
    final int surfaceHeight = (int) (scaleRatio * videoHeight);

    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceWidth,
        surfaceHeight);
    layoutParams.addRule(CENTER_IN_PARENT);
    surfaceView.setLayoutParams(layoutParams);

    // surface buffer gets the same size as the view
    if (surfaceHolder != null) {
      surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);
    }

    VASTLog.d(TAG, " screen size: " + screenWidth + "x" + screenHeight);
    VASTLog.d(TAG, " video size:  " + videoWidth + "x" + videoHeight);
    VASTLog.d(TAG, " widthRatio:   " + widthRatio);
    VASTLog.d(TAG, " heightRatio:   " + heightRatio);
    VASTLog.d(TAG, "surface size: " + surfaceWidth + "x" + surfaceHeight);
  }

  /**
   * Starts an external activity upon user click with the clickThroughUrl
   *
   * @param clickThroughUrl - The url to be used for the click action
   */
  private boolean processClickThrough(@NonNull String clickThroughUrl) {
    VASTLog.d(TAG, "entered processClickThroughEvent:");
    VASTLog.d(TAG, "clickThrough url: " + clickThroughUrl);

    final Intent toExpandedBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
    // Needed because starting an activity from a context that is not an Activity requires a new
    // task.
    toExpandedBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Checking resolveActivity first avoids the exception startActivity throws for an unhandled
    // intent. The result tells callers whether the user left the app.
    if (getContext().getPackageManager().resolveActivity(toExpandedBrowser,
        PackageManager.GET_RESOLVED_FILTER) == null) {
      VASTLog.e(TAG, "Clickthrough error occurred, uri unresolvable");
      return false;
    } else {
      getContext().startActivity(toExpandedBrowser);
      return true;
    }
  }

  /**
   * Used for both lifecycle pauses and visibility loss. wasPlaying is overwritten on every call,
   * so a second pause while already paused records false.
   */
  private void pausePlayback() {
    if (mediaPlayer != null) {
      wasPlaying = mediaPlayer.isPlaying();
      pauseVideo();
    }

    trackPause();
  }

  /**
   * Restarts only video recorded as playing, but always calls trackPlay to resume tracker checks.
   */
  private void resumePlayback() {
    if (wasPlaying) {
      resumeVideo();
    }

    trackPlay();
  }

  /**
   * paused is set even without a playing player, and the position is saved only when a pause
   * actually happened.
   */
  private void pauseVideo() {
    paused = true;
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      playbackPosition = mediaPlayer.getCurrentPosition();
    }
  }

  private boolean resumeVideo() {
    paused = false;
    // Starts only if the player is not at its end and the saved position is at least 99% of the
    // current one. A saved 10000 against a current 10050 passes, since 10000 >= 9949.5, while
    // against 11000 it fails, since 10000 < 10890. paused is cleared either way.
    if (mediaPlayer != null
        && (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration())
        && playbackPosition >= (mediaPlayer.getCurrentPosition() * 0.99)) {
      mediaPlayer.start();
      return true;
    }

    return false;
  }

  /**
   * Clearing the field makes every other method treat the ad as finished through its mediaPlayer
   * null checks.
   */
  private void releaseMediaPlayer() {
    VASTLog.d(TAG, "entered cleanUpMediaPlayer ");
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }

      mediaPlayer.clearListeners();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * Each helper below is a no-op until setVast has created the tracker; the numeric ids are passed
   * through unchanged.
   */
  private void trackError() {
    if (tracker != null) {
      tracker.trackEvent(1);
    }
  }

  private void trackStart() {
    if (tracker != null) {
      tracker.trackEvent(2);
    }
  }

  private void trackInfo() {
    if (tracker != null) {
      tracker.trackEvent(3);
    }
  }

  private void trackPlay() {
    if (tracker != null) {
      tracker.resumeChecks();
    }
  }

  private void trackExpand() {
    if (tracker != null) {
      tracker.trackEvent(5);
    }
  }

  private void trackPause() {
    if (tracker != null) {
      tracker.pauseChecks();
    }
  }

  private void trackPauseClick() {
    if (tracker != null) {
      tracker.trackPause();
    }
  }

  private void trackResumeClick() {
    if (tracker != null) {
      tracker.trackResume();
    }
  }

  private void trackSkip() {
    if (tracker != null) {
      tracker.trackEvent(18);
    }
  }

  private void trackClose() {
    if (tracker != null) {
      tracker.trackEvent(15);
    }
  }

  private void trackUnmute() {
    if (tracker != null) {
      tracker.trackEvent(16);
    }
  }

  private void trackComplete() {
    if (tracker != null) {
      tracker.trackEvent(19);
    }
  }

  private void trackCompanionClick() {
    if (tracker != null) {
      tracker.trackEvent(6);
    }
  }

  private void finishTracking() {
    if (tracker != null) {
      tracker.markEnded();
    }
  }
}
