/*
 * Defines a borderless image button that shows either an enter-fullscreen or an exit-fullscreen
 * icon and forwards clicks to a single FullscreenListener. Clicking never changes the icon by
 * itself. The owner has to call showFullscreenIcon or showExitFullscreenIcon whenever its
 * fullscreen state changes.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;

import com.belbelix.sdk.vast.R;

public class FullscreenButton extends AppCompatImageButton {

  interface FullscreenListener {

    void onFullscreenClicked2();
  }

  public FullscreenButton(@NonNull Context context) {
    super(context);

    showFullscreenIcon();

    setEnabled(true);
    setPadding(0, 0, 0, 0);

    setScaleType(ScaleType.CENTER_CROP);
    setBackgroundColor(Color.TRANSPARENT);

    setId(R.id.avo_vast_fullscreen);
  }

  public void showFullscreenIcon() {
    //noinspection deprecation
    setImageDrawable(getResources().getDrawable(R.drawable.avo_vast_ic_fullscreen_24dp));
  }

  public void showExitFullscreenIcon() {
    //noinspection deprecation
    setImageDrawable(getResources().getDrawable(R.drawable.avo_vast_ic_fullscreen_exit_24dp));
  }

  /**
   * Each call replaces the view's one click listener, so only the latest FullscreenListener is
   * notified; passing null removes click handling.
   */
  public void setListener(@Nullable FullscreenListener listener) {
    setOnClickListener(listener == null ? null : new FullscreenClickListener(listener));
  }

  static class FullscreenClickListener implements OnClickListener {

    @NonNull
    private final FullscreenListener listener;

    public FullscreenClickListener(@NonNull FullscreenListener listener) {
      this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View view) {
      listener.onFullscreenClicked2();
    }
  }
}
