package com.company.qbucks.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view in the app's regular font.
 */
public class CusFntTextView extends TextView {
    public CusFntTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/exo_regular.otf"));
    }
}
