/*
 * Defines an image button whose selected state stands for muted and drives a selector drawable. A
 * click reads that state, reports the opposite change to the MuteListener, then flips the state.
 * showMuted and showUnmuted set the state without notifying anyone.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;

import com.belbelix.sdk.vast.R;

public class MuteButton extends AppCompatImageButton {

  interface MuteListener {

    void onMuted();

    void onUnmuted();
  }

  public MuteButton(@NonNull Context context) {
    super(context);

    //noinspection deprecation
    setImageDrawable(context.getResources().getDrawable(R.drawable.avo_vast_selector_mute));
    setEnabled(true);
    setPadding(0, 0, 0, 0);

    setScaleType(ScaleType.CENTER_CROP);
    setBackgroundColor(Color.TRANSPARENT);

    setId(R.id.avo_vast_mute);
  }

  public void showMuted() {
    setSelected(true);
  }

  public void showUnmuted() {
    setSelected(false);
  }

  public void setListener(@Nullable MuteListener listener) {
    setOnClickListener(listener == null ? null : new MuteClickListener(listener));
  }

  static class MuteClickListener implements OnClickListener {

    @NonNull
    private final MuteListener listener;

    private MuteClickListener(@NonNull MuteListener listener) {
      this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View view) {
      // Selected means muted, so a click on a selected button reports unmuting. The listener runs
      // before the state flips and still sees the old state on the view.
      if (view.isSelected()) {
        listener.onUnmuted();
        view.setSelected(false);
      } else {
        listener.onMuted();
        view.setSelected(true);
      }
    }
  }


}
