/*
 * Draws a ring that starts at the top and sweeps the share of totalTime still left, with the
 * remaining time as mm:ss in the middle. No timer is held: the time left is recomputed from the
 * wall clock on each draw, so the display moves only when run() or resume() invalidates.
 */
package com.company.qbucks.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A clock of the time left: totalTime seconds from startedTime (ms). The owner calls resume()
 * when it sets a new countdown and run() on each tick.
 */
public class CountdownView extends View {

    public long startedTime;
    public long totalTime;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(Color.rgb(0x01, 0xC8, 0x90));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private long getSecondsLeft() {
        // Integer division truncates to whole seconds; e.g. 61.9 s since startedTime counts as 61,
        // so totalTime 120 leaves 59, and the result never drops below 0.
        long elapsed = (System.currentTimeMillis() - startedTime) / 1000;
        return Math.max(0, totalTime - elapsed);
    }

    public void resume() {
        invalidate();
    }

    public void run() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the thick ring inside the view's bounds.
        float inset = arcPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        long left = getSecondsLeft();
        // E.g. 30 of 120 s left sweeps 90 degrees; a totalTime of 0 draws no arc rather than
        // dividing by zero.
        float sweep = totalTime > 0 ? 360f * left / totalTime : 0;
        canvas.drawArc(bounds, -90, sweep, false, arcPaint);
        textPaint.setTextSize(getHeight() / 4f);
        canvas.drawText(String.format("%02d:%02d", left / 60, left % 60), getWidth() / 2f,
                getHeight() / 2f + textPaint.getTextSize() / 3, textPaint);
    }
}
