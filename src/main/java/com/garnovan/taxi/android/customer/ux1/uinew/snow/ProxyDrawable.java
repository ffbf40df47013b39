/*
 * Base drawable that passes drawing, size, opacity, alpha and colour filter to one wrapped
 * Drawable, which is fixed at construction. Every override checks for null first, so a null target
 * acts as an empty drawable and does not throw.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.snow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that forwards drawing and state to a wrapped (proxy) drawable, which may be null.
 */
public abstract class ProxyDrawable extends Drawable {

  private Drawable mProxy;

  public ProxyDrawable(Drawable target) {
    mProxy = target;
  }

  public Drawable getProxy() {
    return mProxy;
  }

  @Override
  public void draw(Canvas canvas) {
    if (mProxy != null) {
      mProxy.draw(canvas);
    }
  }

  @Override
  public int getIntrinsicWidth() {
    // -1 is the Drawable convention for "no intrinsic size". The height below follows the same
    // rule.
    return mProxy != null ? mProxy.getIntrinsicWidth() : -1;
  }

  @Override
  public int getIntrinsicHeight() {
    return mProxy != null ? mProxy.getIntrinsicHeight() : -1;
  }

  @Override
  public int getOpacity() {
    return mProxy != null ? mProxy.getOpacity() : PixelFormat.TRANSPARENT;
  }

  /**
   * Alpha and filter are passed on but not stored, so with a null proxy they are lost.
   */
  @Override
  public void setAlpha(int alpha) {
    if (mProxy != null) {
      mProxy.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(ColorFilter filter) {
    if (mProxy != null) {
      mProxy.setColorFilter(filter);
    }
  }
}
