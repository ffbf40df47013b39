package com.garnovan.taxi.android.customer.ux1.uinew.snow;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * An extension of ProxyDrawable that is animated by an Animation.
 */
public class AnimateDrawable extends ProxyDrawable {

  /**
   * The animation used to animate this drawable.
   */
  private Animation mAnimation;

  /**
   * The transformation to apply to the drawable when it is animating.
   * This is a cached instance that is updated on every draw while an
   * animation is set.
   */
  private Transformation mTransformation = new Transformation();

  public AnimateDrawable(Drawable target) {
    super(target);
  }

  public AnimateDrawable(Drawable target, Animation animation) {
    super(target);
    mAnimation = animation;
  }

  public Animation getAnimation() {
    return mAnimation;
  }

  public void setAnimation(Animation animation) {
    mAnimation = animation;
  }

  /**
   * Returns whether the animation has started.
   *
   * @return True if an animation is set and has started.
   */
  public boolean hasStarted() {
    return mAnimation != null && mAnimation.hasStarted();
  }

  /**
   * Returns whether the animation has ended.
   *
   * @return True if the animation has ended.
   */
  public boolean hasEnded() {
    return mAnimation == null || mAnimation.hasEnded();
  }

  @Override
  public void draw(Canvas canvas) {
    final Drawable current = getProxy();
    // Returns before save(), so an empty proxy leaves no unbalanced save on the canvas.
    if (current == null) {
      return;
    }

    // Saving before the concat and restoring to this count afterwards keeps the animation matrix
    // from affecting anything drawn on the canvas later.
    int sc = canvas.save();

    final Animation a = mAnimation;
    if (a != null) {
      // Uses the AnimationUtils clock, the one Animation uses for its start time; the cached
      // transformation is overwritten on every frame.
      a.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
          mTransformation);
      canvas.concat(mTransformation.getMatrix());
    }

    current.draw(canvas);
    canvas.restoreToCount(sc);
  }

}
