/*
 * Defines an image button that stays hidden until it receives a non-empty URL, then hands that URL
 * to an InfoListener when clicked. The URL and the listener are stored separately, and each setter
 * rebuilds the click handler from both, so they may be set in either order.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.View;

import com.belbelix.sdk.vast.R;

public class InfoButton extends AppCompatImageButton {

  interface InfoListener {

    void onInfoClicked(@NonNull String clickUrl);
  }

  @Nullable
  private String infoUrl;
  @Nullable
  private InfoListener listener;

  public InfoButton(@NonNull Context context) {
    super(context);

    //noinspection deprecation
    setImageDrawable(context.getResources().getDrawable(R.drawable.avo_vast_ic_error_outline_24dp));

    setScaleType(ScaleType.CENTER_CROP);

    setPadding(0, 0, 0, 0);

    setBackgroundColor(Color.TRANSPARENT);

    setVisibility(GONE);

    setId(R.id.avo_vast_info);
  }

  public void setInfoUrl(@Nullable String infoUrl) {
    this.infoUrl = infoUrl;

    // A null or empty URL leaves the visibility as it was; nothing in this class sets the button
    // back to GONE.
    if (!TextUtils.isEmpty(infoUrl)) {
      setVisibility(VISIBLE);
    }

    setListener(listener);
  }

  public void setListener(@Nullable InfoListener listener) {
    this.listener = listener;

    // Clicks are wired only when both a non-empty URL and a listener are present; otherwise any
    // earlier handler is removed.
    if (TextUtils.isEmpty(infoUrl) || listener == null) {
      setOnClickListener(null);
    } else {
      setOnClickListener(new InfoClickListener(infoUrl, listener));
    }
  }

  static class InfoClickListener implements OnClickListener {

    @NonNull
    private final String url;

    @NonNull
    private final InfoListener listener;

    private InfoClickListener(@NonNull String url, @NonNull InfoListener listener) {
      this.url = url;
      this.listener = listener;
    }

    @Override
    public void onClick(View view) {
      listener.onInfoClicked(url);
    }
  }
}
