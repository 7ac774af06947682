/*
 * A platform progress bar that starts hidden; VastView shows it while the video is being prepared.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;

class VideoProgressBar extends ProgressBar {

  public VideoProgressBar(@NonNull Context context) {
    super(context);
    setVisibility(GONE);
  }
}
