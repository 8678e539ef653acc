package motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

/**
 * {@link MotionSpec} stores a map from property names to motion timing for animations.
 */
public final class MotionSpec {
  private static final String TAG = "MotionSpec";
  public final SimpleArrayMap timings = new SimpleArrayMap(0);
  public final SimpleArrayMap propertyValues = new SimpleArrayMap(0);

  /**
   * Creates a {@link MotionSpec} for the provided {@code context} and the given
   * animator resource {@code id}. If the spec cannot be loaded,
   * {@code null} is returned.
   *
   * @param context The context to load the spec.
   * @param id The animator resource id.
   */
  public static MotionSpec loadFromResource(Context context, int id) {
    // Any failure, including a child that is not an ObjectAnimator, ends in a logged warning and a
    // null result.
    try {
      Animator animator = AnimatorInflater.loadAnimator(context, id);
      if (animator instanceof AnimatorSet) {
        // Only the direct children of the set are used; the set's own timing is not read.
        return fromAnimators(((AnimatorSet) animator).getChildAnimations());
      } else if (animator != null) {
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(animator);
        return fromAnimators(animators);
      }
    } catch (Exception e) {
      Log.w(TAG, "Can't load animation resource ID #0x" + Integer.toHexString(id), e);
    }
    return null;
  }

  /** Creates a motion spec from the list of animators. */
  public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
    MotionSpec spec = new MotionSpec();
    for (int i = 0, size = animators.size(); i < size; i++) {
      Animator animator = animators.get(i);
      if (!(animator instanceof ObjectAnimator)) {
        throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
      }
      ObjectAnimator objectAnimator = (ObjectAnimator) animator;
      String propertyName = objectAnimator.getPropertyName();
      // Both maps are keyed by property name, so a later animator for the same property replaces
      // the earlier entry.
      spec.propertyValues.put(
              propertyName,
              objectAnimator.getValues());

      String timingName = objectAnimator.getPropertyName();
      MotionTiming timing = new MotionTiming();
      timing.repeatCount = 0;
      timing.repeatMode = ValueAnimator.RESTART;
      timing.delay = objectAnimator.getStartDelay();
      timing.duration = objectAnimator.getDuration();
      timing.interpolator = objectAnimator.getInterpolator();
      timing.repeatCount = objectAnimator.getRepeatCount();
      timing.repeatMode = objectAnimator.getRepeatMode();
      spec.timings.put(timingName, timing);
    }
    return spec;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    // Only the timings take part in equality.
    return o instanceof MotionSpec && this.timings.equals(((MotionSpec) o).timings);
  }

  @Override
  public int hashCode() {
    // Only the timings take part in the hash.
    return timings.hashCode();
  }

  @Override
  public String toString() {
    // The identity hash distinguishes instances that compare equal.
    return "\n"
            + MotionSpec.class.getName()
            + '{'
            + Integer.toHexString(System.identityHashCode(this))
            + " timings: "
            + timings
            + "}\n";
  }
}
