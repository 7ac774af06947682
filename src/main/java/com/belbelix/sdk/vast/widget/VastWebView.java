/*
 * A transparent, non-scrolling WebView for ad HTML that blocks every navigation and turns taps
 * into clicks itself. A TouchClickDetector watches raw touch events. On a tap that did not drift,
 * it calls the listener set through setOnVastClickListener, or falls back to performClick.
 * JavaScript is enabled, while file and content access are turned off.
 */
package com.belbelix.sdk.vast.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This view represents a WebView and extends the
 * {@link android.webkit.WebView View} class.
 */
public class VastWebView extends WebView {

    @NonNull
    private final TouchClickDetector touchListener;

    /**
     * The listener lives in the touch detector, not in View's own click listener slot; with null,
     * taps fall back to performClick.
     */
    public void setOnVastClickListener(@Nullable OnClickListener onVastClickListener) {
        touchListener.clickListener = onVastClickListener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public VastWebView(@NonNull Context context) {
        // Built on the application context, so the view does not hold the Activity context it was
        // given.
        super(context.getApplicationContext());

        setScrollContainer(false);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setBackgroundColor(Color.TRANSPARENT);

        setFocusableInTouchMode(false);

        setWebChromeClient(new VastWebChromeClient());
        getSettings().setJavaScriptEnabled(true);

        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);

        if(Build.VERSION.SDK_INT >= 19) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // setup click
        touchListener = new TouchClickDetector();
        setOnTouchListener(touchListener);

        // Returning true cancels every navigation the page starts, so links never load inside this
        // view; clicks reach callers only through the touch detector.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // disable any link click
                return true;
            }
        });
    }

    /**
     * Tracks each touch sequence in touchState: 0 is idle and 1 is after DOWN. 2 is after a drift
     * of 5 px or more from state 1 or 2, and 3 is anything else that rules out a click. Only an UP
     * in state 0 or 1 counts as a click.
     */
    static class TouchClickDetector implements OnTouchListener {
        @SuppressWarnings("WeakerAccess")
        @Nullable
        OnClickListener clickListener;

        private float downX;
        private float downY;

        private static final float CLICK_DRIFT = 5;
        private static final int STATE_SCROLL_VERT = 1;
        private static final int STATE_SCROLL_HORIZ = 2;
        private static final int STATE_DO_NOT_CLICK = 3;
        private int touchState;

        private TouchClickDetector() {
        }

        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // A DOWN while a sequence is still open (state not 0) marks the gesture as not
                    // a click.
                    touchState = touchState == 0 ? STATE_SCROLL_VERT : STATE_DO_NOT_CLICK;
                    break;

                case MotionEvent.ACTION_UP:
                    // UP counts as a click in every state except STATE_SCROLL_HORIZ and
                    // STATE_DO_NOT_CLICK, and always resets the state to 0.
                    if (touchState != STATE_SCROLL_HORIZ && touchState != STATE_DO_NOT_CLICK) {
                        touchState = 0;
                        // act like we clicked on this
                        if (clickListener != null) {
                            clickListener.onClick(v);
                            break;
                        }
                        // Without a listener, the result of performClick is returned; with one,
                        // the switch breaks out and returns false.
                        return v.performClick();
                    }
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float upX = event.getX();
                    final float upY = event.getY();
                    final float deltaX = upX - downX;
                    final float deltaY = upY - downY;
                    // Straight-line distance from the DOWN point; for example, deltas of 3 and 4
                    // give 5, which already reaches CLICK_DRIFT.
                    final double drift = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    if (drift >= CLICK_DRIFT) {
                        // this needs to be a touch scroll
                        if (touchState == STATE_SCROLL_VERT || touchState == STATE_SCROLL_HORIZ) {
                            touchState = STATE_SCROLL_HORIZ;
                        } else {
                            touchState = STATE_DO_NOT_CLICK;
                        }
                    }
                    break;

                default:
                    // Any other action, such as ACTION_CANCEL or a second pointer, rules out a
                    // click until the next UP resets the state.
                    touchState = STATE_DO_NOT_CLICK;
                    break;
            }
            // Returning false lets the WebView still handle every touch event.
            return false;
        }
    }

    public void loadHtml(@NonNull String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
