/*
 * Returns the view's alpha straight from View.getAlpha, adding no logic.
 */
package com.belbelix.sdk.vast.widget;

import android.support.annotation.NonNull;
import android.view.View;

public final class ViewUtils {

  private ViewUtils() {
  }

  public static float getAlpha(@NonNull View view) {
    return view.getAlpha();
  }
}
