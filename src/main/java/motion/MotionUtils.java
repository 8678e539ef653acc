/*
 * Holds shared interpolator instances as static fields and offers float and int linear
 * interpolation, where lerpClamped turns a value within a range into a fraction before calling
 * lerp.
 */
package motion;

import android.view.animation.LinearInterpolator;

import interpolator.BezierInterpolator;

/**
 * Utils for Motion.
 */
public abstract class MotionUtils {
  public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
  public static final BezierInterpolator easeIn = new BezierInterpolator(
          1);
  public static final BezierInterpolator easeOut = new BezierInterpolator(
          0);
  public static final BezierInterpolator easeInOut =
          new BezierInterpolator(
                  BezierInterpolator.DEFAULT);

  public static float lerp(float startValue, float endValue, float fraction) {
    return startValue + (fraction * (endValue - startValue));
  }

  public static float lerpClamped(
          float startValue, float endValue, float min, float max, float value) {
    if (value <= min) {
      return startValue;
    } else if (value >= max) {
      return endValue;
    } else {
      // Example: start 0, end 100, min 10, max 20, value 15 gives fraction 0.5 and result 50; the
      // checks above mean max - min is never zero here.
      return lerp(startValue, endValue, (value - min) / (max - min));
    }
  }

  public static int lerpInt(int startValue, int endValue, float fraction) {
    // Only the offset is rounded, so lerpInt(0, 10, 0.25f) is 0 + round(2.5) = 3.
    return startValue + Math.round(fraction * (endValue - startValue));
  }
}
