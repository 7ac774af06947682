package com.company.qbucks.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular counter; the rewards screen declares one and does not use it yet.
 */
public class CircularCounter extends View {
    public CircularCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
