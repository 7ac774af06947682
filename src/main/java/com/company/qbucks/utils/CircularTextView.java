/*
 * Paints a white disc across the view's shorter side, then a solid-colour disc smaller by the
 * stroke width, leaving a white ring; the text is drawn last, on top. While the colour is still
 * transparent the whole disc shows white.
 */
package com.company.qbucks.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text on a filled circle with an optional white ring.
 */
public class CircularTextView extends TextView {

    private float strokeWidth;
    private int solidColor = Color.TRANSPARENT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(solidColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - strokeWidth, paint);
        super.draw(canvas);
    }

    public void setStrokeWidth(int dp) {
        // Converts dp to pixels by screen density: 3 dp at density 2.0 gives a 6-pixel ring.
        strokeWidth = dp * getContext().getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setSolidColor(String color) {
        // Color.parseColor takes strings such as "#RRGGBB" and throws on text it does not know.
        solidColor = Color.parseColor(color);
        invalidate();
    }
}
