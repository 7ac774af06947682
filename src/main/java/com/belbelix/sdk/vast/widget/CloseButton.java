/*
 * An image button showing the platform's close icon, scaled to fit on a transparent background;
 * whoever creates it sets the click handling.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageButton;

/**
 * Closes the ad.
 */
public class CloseButton extends AppCompatImageButton {

  public CloseButton(@NonNull Context context) {
    super(context);
    setScaleType(ScaleType.FIT_CENTER);
    setBackgroundColor(Color.TRANSPARENT);
    setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
  }
}
