/*
 * Plays a VAST video ad inside a layout that stacks a texture-based player, a transparent click
 * overlay, a bottom control panel and a centered spinner. A model passed to setVast becomes
 * playback during the next measure: setupVast builds a PlaybackTracker and picks the video source
 * from the media cache status, possibly waiting on EventManager until caching ends. Player,
 * surface, control panel, visibility tracker and activity lifecycle callbacks all lead into
 * pausePlayback and resumePlayback, which share the pausedByLifecycle and wasPlaying flags so that
 * only playback this view paused gets resumed. Fullscreen moves this view from its parent into the
 * activity content view and back. clear and destroy release resources and send the final tracking
 * events.
 */
package com.belbelix.sdk.vast.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.widget.tracking.VastVisibilityOptions;
import com.belbelix.sdk.vast.widget.tracking.VisibilityChecker;
import com.belbelix.sdk.vast.widget.tracking.VisibilityTracker2;
import com.belbelix.sdk.vast.widget.tracking.WindowVisibilityChecker;

import java.io.File;
import java.io.IOException;

/**
 * Receives the callbacks of its own child views and of its visibility tracker. When built with an
 * Activity context it also registers for app-wide activity lifecycle callbacks, and it unregisters
 * when that activity is destroyed.
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NativeVastView extends RelativeLayout
        implements Application.ActivityLifecycleCallbacks,
        TextureView.SurfaceTextureListener,
        PlayerTextureView.Listener,
        ControlPanel.ControlListener,
        VisibilityTracker2.VisibilityListener {

    /**
     * Callback for NativeVastView events.
     */
    public interface Listener {
        void onClick();

        /**
         * Called from onVideoStarted, after the start event code has been sent.
         */
        void onStarted();

        /**
         * Called when playback completes, but not when the completion came from a failed prepare.
         */
        void onCompleted();

        /**
         * Called for cache status ERROR during setup, a failed media download, a player error or
         * an IOException in setVideoUri. It is also called when the surface texture is destroyed
         * while a player exists or no uri is known.
         */
        void onError();
    }

    @NonNull
    private final PlayerTextureView playerView;
    @NonNull
    private final RelativeLayout overlayView;
    @NonNull
    private final ControlPanel controlPanel;
    @NonNull
    private final VideoProgressBar progressBar;

    /**
     * Set only when pausePlayback actually paused a playing video. It blocks later pauses from
     * overwriting wasPlaying, and it gates resumePlayback.
     */
    private boolean pausedByLifecycle;
    /**
     * Whether the player was playing at the last pausePlayback that was not blocked.
     * resumePlayback resumes only when this flag and pausedByLifecycle are both true.
     */
    private boolean wasPlaying;
    /**
     * Set by onVideoStarted and cleared on completion and on replay. resumePlayback uses it to
     * report a start for a player that is already playing but was never counted.
     */
    private boolean started;
    /**
     * Last value from the visibility tracker, false until the first report. setVideoUri pauses at
     * once while it is false, so a new source does not keep playing unseen.
     */
    private boolean visible;

    /**
     * Mute choice from the control panel, restored when leaving fullscreen. Fullscreen itself
     * always unmutes the player without changing this value.
     */
    private boolean muted = true;

    // true while the view is shown in fullscreen
    private boolean fullscreen;
    /**
     * Parent from before the first fullscreen entry. It is set once and then reused, and it also
     * carries the back key listener.
     */
    @Nullable
    private ViewGroup originalParent;
    /**
     * Params taken on fullscreen entry and put back when the view returns to originalParent.
     */
    @Nullable
    private ViewGroup.LayoutParams originalLayoutParams;
    /**
     * Copied from the original params on fullscreen entry, so they may hold MATCH_PARENT or
     * WRAP_CONTENT values rather than pixels.
     */
    protected int savedWidth;
    protected int savedHeight;

    /**
     * Video size read from the prepared player, or 0 when the player reports none. resize does
     * nothing until both sides are positive.
     */
    protected int contentWidth;
    protected int contentHeight;
    /**
     * Created in setupVast. While it is null and a model is stored, every onMeasure runs setup
     * again.
     */
    @Nullable
    private PlaybackTracker tracker;
    /**
     * Stored by setVast; setup is deferred to onMeasure.
     */
    @Nullable
    private VastModel model;
    @Nullable
    private Listener listener;
    /**
     * Last uri handed to the player, kept so the surface callbacks can set it again when no player
     * exists. It is cleared if setting it throws.
     */
    @Nullable
    private Uri videoUri;
    /**
     * Replaced on each onVideoPrepared. Its listener is removed while the activity is paused or
     * the view is fullscreen, so visibility changes neither pause nor resume playback then.
     */
    @Nullable
    private VisibilityTracker2 visibilityTracker;
    /**
     * Waits for the media of a model still being cached; released by clear.
     */
    @Nullable
    private EventSubscriber mediaSubscriber;
    /**
     * Uses the minimum visible percent from the shared VAST visibility options, read once in the
     * constructor.
     */
    @NonNull
    private VisibilityChecker visibilityChecker;

    /**
     * Installed on originalParent at the first fullscreen entry. A back key release while
     * fullscreen leaves fullscreen and consumes the event; every other key falls through.
     */
    @NonNull
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(@NonNull View v, int keyCode, @NonNull KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && fullscreen) {
                onFullscreenClicked();
                return true;
            }

            return false;
        }
    };

    /**
     * Default constructor
     *
     * @param context context
     */
    public NativeVastView(@NonNull Context context) {
        super(context);
        // Lifecycle callbacks only work with an Activity context. With any other context the host
        // must call onPause and onResume itself.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
        }

        setId(R.id.avo_vast_native_view);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.BLACK);

        // Children are added in drawing order: the video first, then the click overlay over it,
        // then the control panel and the spinner on top.
        playerView = new PlayerTextureView(context);
        playerView.setId(R.id.avo_vast_surface);
        playerView.setListener(this);
        playerView.setSurfaceTextureListener(this);
        addView(playerView, new LayoutParamsBuilder()
                .setHeight(LayoutParams.MATCH_PARENT)
                .setWidth(LayoutParams.MATCH_PARENT)
                .build());

        overlayView = new RelativeLayout(context);
        overlayView.setId(R.id.avo_vast_overlay_view);
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        addView(overlayView, new LayoutParamsBuilder()
                .setHeight(LayoutParams.MATCH_PARENT)
                .setWidth(LayoutParams.MATCH_PARENT)
                .build());

        controlPanel = new ControlPanel(context);
        controlPanel.setListener(this);
        // Stays hidden until a click on the overlay finds a prepared video with a positive
        // duration.
        controlPanel.setVisibility(INVISIBLE);
        addView(controlPanel, new LayoutParamsBuilder()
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

        visibilityChecker = new WindowVisibilityChecker(
                VastVisibilityOptions.getVastVisibilityOptions().minVisiblePercent);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In fullscreen the match-parent params are measured as given. Otherwise the view forces a
        // 16:9 box from the width the parent offers.
        if (!fullscreen) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int originalWidth = getMeasuredWidth();
            int originalHeight = getMeasuredHeight();

            // EXACTLY takes the offered width, AT_MOST takes the smaller of the offer and the last
            // measured width, and UNSPECIFIED keeps the last measured width.
            int calculatedWidth;
            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                    calculatedWidth = widthSize;
                    break;
                case MeasureSpec.AT_MOST:
                    calculatedWidth = Math.min(widthSize, originalWidth);
                    break;
                case MeasureSpec.UNSPECIFIED:
                default:
                    calculatedWidth = originalWidth;
                    break;
            }

            // Height is 0.5625 of width, so an exact width of 1080 gives 607. If a bounded height
            // is smaller, height is capped and width becomes 1.7777778 times it: a 400 limit gives
            // 711 by 400.
            int calculatedHeight = (int) (calculatedWidth * 0.5625f);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && heightSize < calculatedHeight) {
                calculatedHeight = heightSize;
                calculatedWidth = (int) (calculatedHeight * 1.7777778f);
            }

            // The view's own layout params are rewritten only when a side differs by 2 pixels or
            // more, so a one-pixel rounding difference leaves them unchanged. This requires the
            // view to already have layout params.
            if (Math.abs(calculatedHeight - originalHeight) >= 2 ||
                    Math.abs(calculatedWidth - originalWidth) >= 2) {
                getLayoutParams().width = calculatedWidth;
                getLayoutParams().height = calculatedHeight;
            }

            setMeasuredDimension(calculatedWidth, calculatedHeight);
        }

        // Setup is lazy: the first measure after setVast, or after clear dropped the tracker,
        // builds playback for the stored model.
        if (tracker == null && model != null) {
            setupVast(model);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Resets wasPlaying, creates the tracker, installs the overlay click handler and then picks
     * the video source from the media's cache status. A model with video but no media model gets
     * only the tracker and the click handler.
     */
    private void setupVast(@NonNull final VastModel model) {
        wasPlaying = false;
        tracker = new PlaybackTracker(model);
        // The control panel is shown only once a player exists, its surface is available and the
        // duration is known. Clicks before then do nothing.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                if (playerView.isAvailable() && playerView.mediaPlayer != null
                        && playerView.getDuration() > 0) {
                    controlPanel.setVisibility(VISIBLE);
                    controlPanel.scheduleHide();
                }
            }
        });

        // Without video the player is hidden and the spinner removed, and no source is ever set.
        if (!model.hasVideo()) {
            playerView.hide();
            progressBar.setVisibility(GONE);
        } else if (model.mediaModel != null) {
            tracker = new PlaybackTracker(model);

            final CacheStatus cacheStatus = model.mediaModel.cacheStatus;
            switch (cacheStatus.status) {
                // A streaming status plays the remote media url directly.
                case STREAMING:
                    setVideoUri(Uri.parse(model.mediaModel.mediaUrl));
                    break;
                case LOADED:
                    // A loaded status must carry a cached file path. An empty one throws out of
                    // onMeasure.
                    if (TextUtils.isEmpty(cacheStatus.url)) {
                        throw new IllegalStateException("Cache url is empty for status LOADED");
                    }
                    setVideoUri(Uri.fromFile(new File(cacheStatus.url)));
                    break;
                // While caching runs, the spinner shows and a subscriber waits for the loading
                // result. clear releases it.
                case IS_LOADING:
                    progressBar.setVisibility(VISIBLE);
                    mediaSubscriber = createMediaLoadingSubscriber(model.mediaModel.mediaUrl);
                    final EventManager em = EventManager.getInstance();
                    em.subscribe(mediaSubscriber, VastMediaLoadingEventSubscriber.getEventActions());
                    break;
                // Sends event code 1 and notifies the listener; nothing is played.
                case ERROR:
                    tracker.trackEvent(1);
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
            }
        }
    }

    //PlayerTextureView.Listener
    @Override
    public void onPlaybackCompleted() {
        // Stops tracker checks and shows the control panel with its replay button. started is
        // cleared so the start after a replay is reported again.
        pauseChecks();
        progressBar.setVisibility(GONE);
        controlPanel.setVisibility(VISIBLE);
        controlPanel.replayButton.setVisibility(VISIBLE);
        started = false;

        // A completion caused by a failed prepare skips the end mark and onCompleted.
        if (!playerView.isPrepareFailed()) {
            markEnded();
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    @Override
    public void onVideoPrepared() {
        progressBar.setVisibility(GONE);
        controlPanel.scheduleHide();
        // The previous tracker is detached before its replacement is made.
        if (visibilityTracker != null) {
            visibilityTracker.detach();
        }
        visibilityTracker = new VisibilityTracker2(this, visibilityChecker);
        visibilityTracker.setListener(this);
        contentHeight = playerView.getContentHeight() != null ? playerView.getContentHeight() : 0;
        contentWidth = playerView.getContentWidth() != null ? playerView.getContentWidth() : 0;
        playerView.updateTextureViewSize();
    }

    @Override
    public void onVideoPrepare() {
        progressBar.setVisibility(VISIBLE);
        if (playerView.isPaused() && playerView.resume()) {
            resumeChecks();
        }
    }


    /**
     * Fullscreen ignores visibility reports and always plays with sound. The saved muted choice is
     * left as it is, and the control panel timer is stopped.
     */
    private void enterFullscreenUi() {
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
        }
        playerView.unmute();
        controlPanel.muteButton.showUnmuted();
        controlPanel.stopTimer();
    }

    /**
     * Restores sound from muted, restarts the control panel timer and reconnects visibility
     * reports.
     */
    private void exitFullscreenUi() {
        if (muted) {
            playerView.mute();
            controlPanel.muteButton.showMuted();
        } else {
            playerView.unmute();
            controlPanel.muteButton.showUnmuted();
        }

        controlPanel.startTimer();
        if (visibilityTracker != null) {
            visibilityTracker.setListener(this);
        }
    }

    //ControlPanel.ControlListener
    @Override
    public void onReplayClicked() {
        // Restarts from position 0, hides the replay button and resumes checks. started is cleared
        // after the restart, so the player's next start report goes through onVideoStarted again.
        playerView.seekTo(0);
        playerView.start();
        controlPanel.scheduleHide();
        controlPanel.replayButton.setVisibility(INVISIBLE);
        resumeChecks();
        started = false;
    }

    /**
     * Each track helper sends one fixed event code through the tracker and does nothing when no
     * tracker exists, for instance after clear.
     */
    private void trackEnd() {
        if (tracker != null) {
            tracker.trackEvent(16);
        }
    }

    private void trackDismiss() {
        if (tracker != null) {
            tracker.trackEvent(15);
        }
    }

    private void trackAbandon() {
        if (tracker != null) {
            tracker.trackEvent(18);
        }
    }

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

    @NonNull
    private EventSubscriber createMediaLoadingSubscriber(@NonNull final String mediaUrl) {
        final VastMediaLoadingEventSubscriber subscriber = new VastMediaLoadingEventSubscriber(mediaUrl);
        subscriber.setListener(new VastMediaLoadingEventSubscriber.Listener() {
            @Override
            public void onError(@NonNull String mediaUrl, @Nullable String cacheStatus) {
                EventManager.getInstance().unsubscribe(subscriber);
                NativeVastView.this.onError();
            }

            @Override
            public void onLoaded(@NonNull String mediaUrl, @NonNull String cachePath) {
                EventManager.getInstance().unsubscribe(subscriber);
                setVideoUri(Uri.fromFile(new File(cachePath)));
            }
        });
        return subscriber;
    }

    /**
     * Guarded by pausedByLifecycle, so when both the activity and visibility pause, the second
     * call keeps the wasPlaying of the first. If the player is not playing, wasPlaying is stored
     * false and nothing else happens.
     */
    private void pausePlayback() {
        if (!pausedByLifecycle) {
            wasPlaying = playerView.isPlaying();
            if (wasPlaying) {
                pausedByLifecycle = true;
                playerView.pause();
                pauseChecks();
                trackPause();
            }
        }
    }

    /**
     * Sets only the measured size; layout params are left untouched.
     */
    @VisibleForTesting
    private void setDimensions(final int width, final int height) {
        setMeasuredDimension(width, height);
    }

    private void resumePlayback() {
        // First reports a start the player has begun but this view has not yet counted.
        if (!started && playerView.isPlaying()) {
            onVideoStarted();
        }
        if (pausedByLifecycle && wasPlaying) {
            // If the player refuses to resume, pausedByLifecycle stays set, so a later call can
            // try again and further pauses stay blocked.
            if (playerView.resume()) {
                pausedByLifecycle = false;
                resumeChecks();
                trackResume();
            }
        }
    }

    private void resumeChecks() {
        if (tracker != null) {
            tracker.resumeChecks();
        }
    }

    private void pauseChecks() {
        if (tracker != null) {
            tracker.pauseChecks();
        }
    }

    /**
     * Forwards to tracker.trackPause, which sends the pause event (13). It is called when this
     * view pauses playback.
     */
    private void trackPause() {
        if (tracker != null) {
            tracker.trackPause();
        }
    }

    /**
     * Forwards to tracker.trackResume, which sends the resume event (14). It is called when this
     * view resumes playback.
     */
    private void trackResume() {
        if (tracker != null) {
            tracker.trackResume();
        }
    }

    /**
     * Reached only from a completion that did not follow a failed prepare.
     */
    private void markEnded() {
        if (tracker != null) {
            tracker.markEnded();
        }
    }

    /**
     * Releases the trackers, the wait for the media cache and the player, and drops the listener.
     * A later measure can set up playback again from the stored model.
     */
    public void clear() {
        EventManager.getInstance().unsubscribe(mediaSubscriber);
        mediaSubscriber = null;
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
            visibilityTracker.detach();
            visibilityTracker = null;
        }
        if (tracker != null) {
            tracker.release();
            tracker = null;
        }
        playerView.release();
        // The stored model and videoUri are kept.
        listener = null;
    }

    public void destroy() {
        // Sends codes 18, 15 and 16 in that order unless the player failed to prepare, then stops
        // visibility tracking. Tracker and player are released only by clear.
        if (!playerView.isPrepareFailed()) {
            trackAbandon();
            trackDismiss();
            trackEnd();
        }
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
            visibilityTracker.detach();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //do nothing, need this override because of
        //Application.ActivityLifecycleCallbacks impl
    }

    /**
     * Registration is app-wide, so each lifecycle callback compares the activity with this view's
     * context and ignores every other activity.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (getContext().equals(activity)) {
            ((Activity) getContext()).getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (getContext().equals(activity)) {
            onPause();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only reconnects visibility reports. Unlike onResume, it does not call resumePlayback
        // itself.
        if (getContext().equals(activity)) {
            if (visibilityTracker != null) {
                visibilityTracker.setListener(this);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //do nothing, need this override because of
        //Application.ActivityLifecycleCallbacks impl

    }

    @Override
    public void onActivityStarted(Activity activity) {
        //do nothing, need this override because of
        //Application.ActivityLifecycleCallbacks impl
    }

    @Override
    public void onActivityStopped(Activity activity) {
        //do nothing, need this override because of
        //Application.ActivityLifecycleCallbacks impl
    }

    /**
     * On attach and on detach the visibility tracker is asked to check the view again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (visibilityTracker != null) {
            visibilityTracker.onPreDraw();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visibilityTracker != null) {
            visibilityTracker.onPreDraw();
        }
    }

    @Override
    public void onError() {
        trackError();
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onFullscreenClicked() {
        // Leaving fullscreen removes the view from the content view. It goes back to
        // originalParent with the saved params only if originalParent itself still has a parent;
        // otherwise it is just removed.
        if (fullscreen) {
            fullscreen = false;
            boolean wasDetachedByFullscreenAnimation = false;
            final ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                final ViewGroup parent = (ViewGroup) viewParent;

                if (originalParent != null && originalParent.getParent() != null) {
                    // The player is flagged before removeView, as it is on entry.
                    playerView.setDetachedByFullscreen(true);
                    wasDetachedByFullscreenAnimation = true;
                }

                setBackgroundColor(Color.TRANSPARENT);
                parent.removeView(this);
                if (wasDetachedByFullscreenAnimation) {
                    originalParent.addView(this);
                    setLayoutParams(originalLayoutParams);
                }
            }
            exitFullscreenUi();
        } else {
            fullscreen = true;
            final View root = getRootView().findViewById(android.R.id.content);
            final ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                final ViewGroup parent = (ViewGroup) viewParent;
                // The first entry remembers the parent and makes it focusable and focused so it
                // receives the back key. Later entries reuse that parent.
                if (originalParent == null) {
                    originalParent = parent;
                    originalParent.setFocusableInTouchMode(true);
                    originalParent.requestFocus();
                    originalParent.setOnKeyListener(keyListener);
                }

                playerView.setDetachedByFullscreen(true);
                // Params are saved before removal so that leaving fullscreen can restore them.
                originalLayoutParams = getLayoutParams();
                savedWidth = originalLayoutParams.width;
                savedHeight = originalLayoutParams.height;
                originalParent.removeView(this);
            }

            // If the content view is found, the view fills it with match-parent params and resize
            // fits the video inside. enterFullscreenUi runs either way.
            if (root instanceof ViewGroup) {
                setBackgroundColor(getResources().getColor(R.color.avo_vast_fullscreen_background));
                final ViewGroup parentView = (ViewGroup) root;
                final ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                parentView.addView(this, p);
                resize();
            }
            enterFullscreenUi();
        }
    }

    @Override
    public void onMediaPlayerCreated(@NonNull final VideoPlayer mediaPlayer) {
        if (tracker != null) {
            tracker.attachPlayer(mediaPlayer);
        }
    }

    @Override
    public void onMuteClicked(final boolean mute) {
        if (mute) {
            playerView.mute();
        } else {
            playerView.unmute();
        }
        // Stored so exitFullscreenUi can restore the choice after fullscreen forced sound on.
        muted = mute;
    }

    /**
     * When the hosting Activity pauses.
     * Playback is paused.
     */
    public void onPause() {
        // Visibility reports are disconnected first, so a change to visible cannot restart
        // playback while the host is paused.
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
        }
        pausePlayback();
    }

    /**
     * When the hosting Activity resumes.
     * Playback is resumed.
     */
    public void onResume() {
        if (visibilityTracker != null) {
            visibilityTracker.setListener(this);
        }
        resumePlayback();
    }

    //TextureView.SurfaceTextureListener
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        // When the surface appears and no player exists, the known uri is set again, so a source
        // chosen before the surface was ready reaches the player.
        if (videoUri != null && playerView.mediaPlayer == null) {
            setVideoUri(videoUri);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        //set the video again if a uri is known but no player exists
        if (videoUri != null && playerView.mediaPlayer == null) {
            setVideoUri(videoUri);
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
        // Per the TextureView contract, returning false leaves releasing the SurfaceTexture to
        // this listener rather than to the TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // do nothing
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // do nothing
    }

    //PlayerTextureView.Listener
    @Override
    public void onVideoStarted() {
        // Counts the start and sends code 2. Checks resume unless pausePlayback currently holds
        // playback, so a start reported while held does not run them.
        started = true;
        trackStart();
        if (!pausedByLifecycle) {
            resumeChecks();
        }
        if (listener != null) {
            listener.onStarted();
        }
    }

    //VisibilityTracker2.VisibilityListener
    @Override
    public void onVisibilityChanged(@NonNull final View view, final boolean visible) {
        // Visible resumes only playback this view paused itself; invisible pauses and records
        // whether the video was playing.
        this.visible = visible;
        if (visible) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Fits the video inside the parent while keeping its aspect ratio, letting the relatively
     * wider side fill the parent. For example, 1920 by 1080 content (1.78) in a 1080 by 1920
     * parent (0.56) takes width 1080 and height 1080 / 1.78 = 607.
     */
    public void resize() {
        // An unknown size (0 or less) on either side skips resizing.
        if (contentHeight > 0 && contentWidth > 0) {
            // The cast requires the parent to be a View.
            View parent = (View) getParent();
            if (parent != null) {
                float videoProportion = contentWidth / (float) contentHeight;
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                float screenProportion = parentWidth / (float) parentHeight;
                int width;
                int height;
                if (videoProportion > screenProportion) {
                    width = parentWidth;
                    height = (int) (width / videoProportion);
                } else {
                    height = parentHeight;
                    width = (int) (height * videoProportion);
                }

                RelativeLayout.LayoutParams parameters = (LayoutParams) playerView.getLayoutParams();
                // Params are changed only when the size differs, so repeated calls at the same
                // size cause no new layout.
                if (parameters.width != width || parameters.height != height) {
                    parameters.width = width;
                    parameters.height = height;
                    parameters.addRule(RelativeLayout.CENTER_IN_PARENT);
                    playerView.setLayoutParams(parameters);
                    //scaletype only center_crop means: if one dimension is smaller hides the other
                    playerView.setScaleType(ScalableTextureView.ScaleType.CENTER_CROP);
                    playerView.updateTextureViewSize();
                }
            }
        }

    }

    /**
     * Sets a Listener
     *
     * @param listener listener
     */
    public void setListener(@Nullable final Listener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the model. Setup runs on a measure while no tracker exists, so a model set after
     * setup has run is not played until clear drops the tracker.
     */
    public void setVast(@NonNull final VastModel model) {
        this.model = model;
    }

    @VisibleForTesting
    void setVideoUri(@NonNull final Uri uri) {
        try {
            videoUri = uri;
            playerView.setVideoUri(uri);
            playerView.mute();
            if (!visible) {
                pausePlayback();
            }
        } catch (IOException e) {
            videoUri = null;
            onError();
        }
    }

}
