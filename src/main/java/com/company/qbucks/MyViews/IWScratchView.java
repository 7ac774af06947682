/*
 * Declares what a scratch-card view offers: registering a scratch callback, switching scratching
 * on or off and resetting it, setting how the overlay is drawn and revealed, and reading how much
 * has been scratched. Implementers decide how these settings interact.
 */
package com.company.qbucks.MyViews;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface IWScratchView {

    // ============================================================================================
    // Method to set Interface
    // ============================================================================================
    public void setOnScratchCallback(WScratchView.OnScratchCallback callback);

    // ============================================================================================
    // Methods to set Scratch or Reset View
    // ============================================================================================
    void setScratchable(boolean isScratchable);

    void resetView();

    void setRevealSize(int revealSize);

    void setAntiAlias(boolean antiAlias);

    void setOverlayColor(int overlayColor);

    void setScratchDrawable(Drawable drawable);

    void setScratchBitmap(Bitmap scratchBitmap);

    void setScratchAll(boolean scratchAll);

    boolean isScratchable();

    void setBackgroundClickable(boolean clickable);

    // ============================================================================================
    // Methods to Get Scratched Ratio
    // ============================================================================================
    float getScratchedRatio(int factor);

    /**
     * Two overloads report the scratched fraction; the other one takes a factor whose use is left
     * to the implementation.
     */
    float getScratchedRatio();


}
