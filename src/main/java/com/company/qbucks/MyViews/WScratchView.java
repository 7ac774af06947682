/*
 * Keeps an offscreen ARGB bitmap the size of the view, filled with the scratch drawable or the
 * overlay colour, and draws it over what super.onDraw paints. Touches extend a path that is
 * stroked onto that bitmap with a CLEAR transfer mode, punching transparent holes. The wiped share
 * is measured by sampling pixel alpha. A size change or a new colour or drawable rebuilds the
 * bitmap, bringing the full overlay back. Until the view has a size there is no bitmap, and
 * touches go to the background handling.
 */
package com.company.qbucks.MyViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: an overlay (a colour, or a picture) over the view's background that the finger
 * wipes away. The callback hears the share wiped (0 to 100) while scratching, and when the
 * finger lifts.
 */
public class WScratchView extends View implements IWScratchView {

    public interface OnScratchCallback {
        void onScratch(float percentage);

        void onDetach(boolean fingerDetach);
    }

    private static final int DEFAULT_COLOR = Color.GRAY;

    private OnScratchCallback callback;
    private boolean scratchable = true;
    private boolean scratchAll = false;
    private boolean backgroundClickable = false;
    private int overlayColor = DEFAULT_COLOR;
    private Drawable scratchDrawable;
    private Bitmap overlay;
    private Canvas overlayCanvas;
    private final Path path = new Path();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // The default reveal width is 30 dp converted to pixels, while setRevealSize takes raw
        // pixels.
        erasePaint.setStrokeWidth(30 * context.getResources().getDisplayMetrics().density);
        // CLEAR makes every stroked pixel fully transparent, which is exactly what
        // getScratchedRatio counts as wiped.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap must match the view's size, so a resize throws away any scratching done so
        // far.
        resetView();
    }

    @Override
    public void resetView() {
        // Bitmap.createBitmap rejects a zero size, so before layout overlay stays null until
        // onSizeChanged calls this again.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        overlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlay);
        if (scratchDrawable != null) {
            scratchDrawable.setBounds(new Rect(0, 0, getWidth(), getHeight()));
            scratchDrawable.draw(overlayCanvas);
        } else {
            overlayCanvas.drawColor(overlayColor);
        }
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // scratchAll only skips drawing the bitmap, so turning it off again shows whatever was
        // still unscratched.
        if (overlay != null && !scratchAll) {
            canvas.drawBitmap(overlay, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scratchable || overlayCanvas == null) {
            // Without scratching, the event is consumed only when the background is set clickable,
            // and then normal View click handling runs.
            return backgroundClickable && super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                // A tiny segment makes a plain tap erase a round dot; a path with only moveTo
                // would stroke nothing.
                path.lineTo(event.getX() + 0.1f, event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The path grows from ACTION_DOWN, so each move strokes the whole gesture again;
                // clearing a pixel twice changes nothing.
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    // Lift and cancel only report the detach, with no erase and no ratio computed.
                    callback.onDetach(true);
                }
                return true;
            default:
                return true;
        }
        overlayCanvas.drawPath(path, erasePaint);
        invalidate();
        if (callback != null) {
            // The ratio is sampled again after every down and move, so the callback fires many
            // times during one stroke.
            callback.onScratch(getScratchedRatio() * 100);
        }
        return true;
    }

    @Override
    public void setOnScratchCallback(OnScratchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setScratchable(boolean isScratchable) {
        scratchable = isScratchable;
    }

    @Override
    public boolean isScratchable() {
        return scratchable;
    }

    @Override
    public void setRevealSize(int revealSize) {
        erasePaint.setStrokeWidth(revealSize);
    }

    @Override
    public void setAntiAlias(boolean antiAlias) {
        erasePaint.setAntiAlias(antiAlias);
    }

    @Override
    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        // Rebuilding the overlay here discards any scratching done so far.
        resetView();
    }

    @Override
    public void setScratchDrawable(Drawable drawable) {
        scratchDrawable = drawable;
        resetView();
    }

    @Override
    public void setScratchBitmap(Bitmap scratchBitmap) {
        // Wrapping the bitmap as a drawable lets resetView stretch it to the view through
        // setBounds.
        setScratchDrawable(new BitmapDrawable(getResources(), scratchBitmap));
    }

    @Override
    public void setScratchAll(boolean scratchAll) {
        this.scratchAll = scratchAll;
        invalidate();
    }

    @Override
    public void setBackgroundClickable(boolean clickable) {
        backgroundClickable = clickable;
    }

    /**
     * The share of the overlay wiped away, from 0 to 1, reading one pixel in factor along each
     * side.
     */
    @Override
    public float getScratchedRatio(int factor) {
        if (scratchAll) {
            return 1f;
        }
        if (overlay == null) {
            return 0f;
        }
        // A factor of 0 or below is treated as 1, sampling every pixel.
        int step = Math.max(1, factor);
        int total = 0;
        int cleared = 0;
        // E.g. a 100 × 80 overlay with step 8 samples x at 0 to 96 and y at 0 to 72, so 13 × 10 =
        // 130 pixels.
        for (int x = 0; x < overlay.getWidth(); x += step) {
            for (int y = 0; y < overlay.getHeight(); y += step) {
                total++;
                // Only fully transparent pixels count, so the soft antialiased edge of a stroke
                // stays unwiped.
                if (Color.alpha(overlay.getPixel(x, y)) == 0) {
                    cleared++;
                }
            }
        }
        return total == 0 ? 0f : (float) cleared / total;
    }

    @Override
    public float getScratchedRatio() {
        // A factor of 8 reads about one pixel in 64.
        return getScratchedRatio(8);
    }
}
