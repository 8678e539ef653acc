/*
 * Wraps one of three AndroidX Material easing curves, chosen by an int code, and forwards every
 * interpolation call to it.
 */
package interpolator;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/** Material curves: 1 fast-out-linear-in, 0 linear-out-slow-in, DEFAULT fast-out-slow-in. */
public final class BezierInterpolator implements Interpolator {
  public static final int DEFAULT = 2;

  private final Interpolator curve;

  public BezierInterpolator(int curve) {
    // Only 0 and 1 are special; DEFAULT, a negative or any other code gives fast-out-slow-in, so 5
    // behaves like 2.
    switch (curve) {
      case 1:
        this.curve = new FastOutLinearInInterpolator();
        break;
      case 0:
        this.curve = new LinearOutSlowInInterpolator();
        break;
      default:
        this.curve = new FastOutSlowInInterpolator();
    }
  }

  @Override
  public float getInterpolation(float input) {
    return curve.getInterpolation(input);
  }
}
