/*
 * Lays out three control buttons (replay, mute and fullscreen) in a bottom row around the mute
 * button and forwards their clicks to one ControlListener. The buttons are sized from the panel's
 * smaller side. onMeasure recomputes each button's size and margins before RelativeLayout
 * measures, so the row follows every size change. The mute button starts in its muted look.
 * scheduleHide makes the whole panel invisible three seconds after its latest call, using a
 * main-thread handler shared by all panels.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.widget.RelativeLayout;

/**
 * It controls the buttons of Mute/Unmute, Replay and Fullscreen.
 */
public class ControlPanel extends RelativeLayout {

    interface ControlListener {
        void onFullscreenClicked();

        void onReplayClicked();

        void onMuteClicked(boolean muted);
    }

    /**
     * The pending hide runnable, kept so that a later scheduleHide or cancelHide can remove it
     * from the shared handler by identity.
     */
    @Nullable
    private Runnable hideTask;
    @NonNull
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each call restarts the 3000 ms countdown: the earlier runnable is removed first, so repeated
     * calls within three seconds leave only the last one pending. INVISIBLE keeps the panel's
     * layout space.
     */
    final void scheduleHide() {
        if (hideTask != null) {
            mainHandler.removeCallbacks(hideTask);
            hideTask = null;
        }

        hideTask = new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        };
        mainHandler.postDelayed(hideTask, 3000);
    }

    @NonNull
    final MuteButton muteButton;
    @NonNull
    private final FullscreenButton fullscreenButton;
    @NonNull
    final ReplayButton replayButton;

    public ControlPanel(@NonNull Context context) {
        super(context);

        muteButton = new MuteButton(context);
        muteButton.showMuted();
        addView(muteButton);

        replayButton = new ReplayButton(context);
        addView(replayButton);

        fullscreenButton = new FullscreenButton(context);
        addView(fullscreenButton);
    }

    /**
     * Affects only the fullscreen button's icon; visibility and the hide countdown are not touched
     * here.
     */
    public void startTimer() {
        fullscreenButton.showFullscreenIcon();
    }

    public void stopTimer() {
        fullscreenButton.showExitFullscreenIcon();
    }

    /**
     * Returns a square button side in px: a sixth of minSize, converted to dp, clamped to 48..96
     * dp, then back to px. Density is truncated to a whole number of at least 1. Example at density
     * 2: minSize 1080 gives 180 / 2 = 90 dp, so 180 px. minSize 480 gives 40 dp, clamped to 48 dp,
     * so 96 px.
     */
    private int computeButtonSize(int minSize) {
        final int screenDensity = Math.max(1, (int) getResources().getDisplayMetrics().density);

        final int maxButtonsSize = 96;
        final int minButtonsSize = 48;

        final int size = ((minSize / 6) / screenDensity);

        if (size >= minButtonsSize && size <= maxButtonsSize) {
            return (size * screenDensity);
        } else if (size > maxButtonsSize) {
            return (maxButtonsSize * screenDensity);
        } else {
            return (minButtonsSize * screenDensity);
        }
    }

    /**
     * Bounds each button to 48..96 dp using the density truncated to a whole number; for example,
     * density 2.625 becomes 2, giving 96..192 px.
     */
    private void setLimitSizes(@NonNull AppCompatImageButton button) {
        final int screenDensity = (int) getResources().getDisplayMetrics().density;
        button.setMaxWidth(96 * screenDensity);
        button.setMaxHeight(96 * screenDensity);
        button.setMinimumHeight(48 * screenDensity);
        button.setMinimumWidth(48 * screenDensity);
    }

    private void layoutButton(int topWidth, @NonNull AppCompatImageButton button, int size,
            int align,int anchor) {
        // Casts the params the button got from addView, which relies on the button already being a
        // child of this RelativeLayout, as the constructor arranges.
        RelativeLayout.LayoutParams params = (LayoutParams) button.getLayoutParams();

        params.height = size;
        params.width = size;
        params.addRule(align, anchor);
        // Every button sits on the bottom edge, and the align rule places it horizontally; the
        // anchor -1 equals RelativeLayout.TRUE for CENTER_HORIZONTAL.
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);

        // Spare width per button after three buttons are placed, split as equal left and right
        // margins. Example: width 1080 and size 180 give (1080 - 540) / 3 = 180, so 90 px on each
        // side and the row fills 1080 px. When the buttons overflow the width, the margins are
        // left as they were.
        final int totalWidth = (topWidth - size * 3) / 3;
        if (totalWidth > 0) {
            params.setMargins(totalWidth/2 , 0, totalWidth/2, 0);
        }

        button.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller of width and height sets the size, so a tall panel and a wide panel with the
        // same short side get equal buttons.
        final int finalButtonsSize = computeButtonSize(Math.min(parentWidth, parentHeight));

        setLimitSizes(muteButton);
        setLimitSizes(fullscreenButton);
        setLimitSizes(replayButton);

        layoutButton(parentWidth, muteButton, finalButtonsSize, CENTER_HORIZONTAL, -1);
        // Fullscreen and replay are anchored to the mute button's id, so mute stays in the center
        // with the other two to its right and left.
        layoutButton(parentWidth, fullscreenButton, finalButtonsSize, RIGHT_OF, muteButton.getId());
        layoutButton(parentWidth, replayButton, finalButtonsSize, LEFT_OF, muteButton.getId());

        setMeasuredDimension(parentWidth, parentHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void cancelHide() {
        if (hideTask != null) {
            mainHandler.removeCallbacks(hideTask);
            hideTask = null;
        }
    }

    /**
     * Wraps the one ControlListener in a per-button adapter; passing null removes click handling
     * from all three buttons.
     */
    void setListener(@Nullable ControlListener listener) {
        if (listener != null) {
            muteButton.setListener(new MuteEventForwarder(listener));
            fullscreenButton.setListener(new FullscreenEventForwarder(listener));
            replayButton.setListener(new ReplayEventForwarder(listener));
        } else {
            muteButton.setListener(null);
            fullscreenButton.setListener(null);
            replayButton.setListener(null);
        }
    }

    /**
     * Merges the mute button's two callbacks into one call with a flag: onMuted sends true and
     * onUnmuted sends false.
     */
    static class MuteEventForwarder implements MuteButton.MuteListener {

        @NonNull
        private final ControlListener listener;

        private MuteEventForwarder(@NonNull ControlListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMuted() {
            listener.onMuteClicked(true);
        }

        @Override
        public void onUnmuted() {
            listener.onMuteClicked(false);
        }
    }

    static class FullscreenEventForwarder implements FullscreenButton.FullscreenListener {

        @NonNull
        private final ControlListener listener;

        private FullscreenEventForwarder(@NonNull ControlListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFullscreenClicked2() {
            listener.onFullscreenClicked();
        }
    }

    static class ReplayEventForwarder implements ReplayButton.ReplayListener {

        @NonNull
        private final ControlListener listener;

        private ReplayEventForwarder(@NonNull ControlListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReplayClick() {
            listener.onReplayClicked();
        }
    }
}
