/*
 * An image button that swaps between the platform's play and pause icons. It starts on pause, and
 * callers switch it with showPlay and showPause as playback changes.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageButton;

/**
 * Play or pause, showing the action a tap takes.
 */
public class PlaybackButton extends AppCompatImageButton {

  public PlaybackButton(@NonNull Context context) {
    super(context);
    setScaleType(ScaleType.FIT_CENTER);
    setBackgroundColor(Color.TRANSPARENT);
    showPause();
  }

  public void showPlay() {
    setImageResource(android.R.drawable.ic_media_play);
  }

  public void showPause() {
    setImageResource(android.R.drawable.ic_media_pause);
  }
}
