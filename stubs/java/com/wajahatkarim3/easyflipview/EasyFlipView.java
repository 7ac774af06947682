// Stand-in for the EasyFlipView library (not served): holds a back side (first child) and a
// front side (second child) and shows one at a time; a flip swaps them and reports the new
// side. A flip asked for while the last one still runs (its duration) is ignored, so callers
// that flip on every touch event flip once a gesture.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    public enum FlipState {
        FRONT_SIDE, BACK_SIDE
    }

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(EasyFlipView easyFlipView, FlipState newCurrentSide);
    }

    private FlipState state = FlipState.FRONT_SIDE;
    private boolean flipEnabled = true;
    private int flipDuration = 400;
    private long lastFlip = -1;
    private OnFlipAnimationListener listener;

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    private void showSide() {
        if (getChildCount() == 2) {
            getChildAt(0).setVisibility(state == FlipState.BACK_SIDE ? VISIBLE : GONE);
            getChildAt(1).setVisibility(state == FlipState.FRONT_SIDE ? VISIBLE : GONE);
        }
    }

    public void flipTheView() {
        long now = SystemClock.uptimeMillis();
        if (!flipEnabled || getChildCount() < 2 || (lastFlip >= 0 && now - lastFlip < flipDuration)) {
            return;
        }
        lastFlip = now;
        state = state == FlipState.FRONT_SIDE ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        showSide();
        if (listener != null) {
            listener.onViewFlipCompleted(this, state);
        }
    }

    public boolean isBackSide() {
        return state == FlipState.BACK_SIDE;
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public void setFlipDuration(int flipDuration) {
        this.flipDuration = flipDuration;
    }

    public void setOnFlipListener(OnFlipAnimationListener listener) {
        this.listener = listener;
    }
}
