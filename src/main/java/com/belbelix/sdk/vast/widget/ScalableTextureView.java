package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;

/**
 * A TextureView that scales its content, of a known size, to fit the view or to fill it.
 */
public class ScalableTextureView extends TextureView {

  public enum ScaleType {
    CENTER_CROP, FIT_CENTER
  }

  @NonNull
  private ScaleType scaleType = ScaleType.FIT_CENTER;
  @Nullable
  Integer contentWidth;
  @Nullable
  Integer contentHeight;

  public ScalableTextureView(@NonNull Context context) {
    super(context);
  }

  public void setScaleType(@NonNull ScaleType scaleType) {
    this.scaleType = scaleType;
  }

  @Nullable
  public Integer getContentWidth() {
    return contentWidth;
  }

  @Nullable
  public Integer getContentHeight() {
    return contentHeight;
  }

  /**
   * Scales the content: to lie within the view (FIT_CENTER) or to cover it (CENTER_CROP), centred.
   */
  public void updateTextureViewSize() {
    if (contentWidth == null || contentHeight == null || contentWidth == 0 || contentHeight == 0
        || getWidth() == 0 || getHeight() == 0) {
      return;
    }
    float scaleX = getWidth() / (float) contentWidth;
    float scaleY = getHeight() / (float) contentHeight;
    float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    Matrix matrix = new Matrix();
    matrix.setScale(contentWidth * scale / getWidth(), contentHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
    setTransform(matrix);
  }
}
