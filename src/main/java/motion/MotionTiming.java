/*
 * Mutable holder of one property's animation timing, with value equality so two specs read from
 * the same resource compare equal.
 */
package motion;

import android.animation.TimeInterpolator;

import java.util.Objects;

/** Timing of one animated property: delay, duration, interpolator and repetition. */
public final class MotionTiming {
  public long delay;
  public long duration;
  public TimeInterpolator interpolator;
  public int repeatCount;
  public int repeatMode;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MotionTiming)) {
      return false;
    }
    MotionTiming that = (MotionTiming) o;
    // Interpolators count as equal when their classes match, so two separate LinearInterpolator
    // objects pass, while a null interpolator matches only null.
    return delay == that.delay
            && duration == that.duration
            && repeatCount == that.repeatCount
            && repeatMode == that.repeatMode
            && Objects.equals(interpolatorClass(), that.interpolatorClass());
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal timings hash alike; changing a field
    // after storing the object in a hash set changes its hash.
    return Objects.hash(delay, duration, interpolatorClass(), repeatCount, repeatMode);
  }

  /** Interpolators have no equals of their own; two of the same class curve alike. */
  private Class<?> interpolatorClass() {
    return interpolator == null ? null : interpolator.getClass();
  }
}
