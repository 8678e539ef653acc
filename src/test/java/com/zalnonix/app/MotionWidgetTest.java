/*
 * Checks motion helpers against platform animators, and the three small widgets by clicking their
 * buttons. JUnit makes a new instance per test method, so each test gets a freshly built
 * MainActivity as the widgets' context.
 */
package com.zalnonix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import motion.MotionSpec;
import motion.MotionTiming;
import motion.MotionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import widget.InputPanel;
import widget.PasswordToggle;
import widget.Sheet;

@RunWith(AndroidRunner.class)
public class MotionWidgetTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void motionSpecReadsAnAnimatorResource() {
        // fade_in is a platform ObjectAnimator on alpha, so the spec keeps one timing under that
        // property name, compared field by field with the inflated animator.
        MotionSpec spec = MotionSpec.loadFromResource(activity, android.R.animator.fade_in);
        ObjectAnimator animator = (ObjectAnimator) android.animation.AnimatorInflater.loadAnimator(activity, android.R.animator.fade_in);
        MotionTiming timing = (MotionTiming) spec.timings.get("alpha");
        assertEquals(animator.getDuration(), timing.duration);
        assertTrue(timing.duration > 0);
        assertEquals(animator.getStartDelay(), timing.delay);
        assertEquals(animator.getInterpolator().getClass(), timing.interpolator.getClass());
        // Two separate loads are equal and hash alike because MotionTiming compares interpolators
        // by class.
        assertEquals(spec, MotionSpec.loadFromResource(activity, android.R.animator.fade_in));
        assertEquals(spec.hashCode(), MotionSpec.loadFromResource(activity, android.R.animator.fade_in).hashCode());
        // Adding 1 ms to the duration is enough to make the specs unequal.
        animator.setDuration(timing.duration + 1);
        assertFalse(spec.equals(MotionSpec.fromAnimators(new ArrayList<>(List.of(animator)))));
        // A bare ValueAnimator has no property name to key a timing by and is rejected.
        assertThrows(IllegalArgumentException.class, () -> MotionSpec.fromAnimators(new ArrayList<>(List.of(new ValueAnimator()))));
        // A layout is not an animator resource, and loading it gives null rather than throwing.
        assertNull(MotionSpec.loadFromResource(activity, R.layout.activity_main));
    }

    @Test
    public void motionUtilsInterpolatorsAndLerps() {
        // Each curve must start at 0 and end at 1.
        for (android.animation.TimeInterpolator curve : new android.animation.TimeInterpolator[]{
                MotionUtils.easeIn, MotionUtils.easeOut, MotionUtils.easeInOut, MotionUtils.linearInterpolator}) {
            assertEquals(0f, curve.getInterpolation(0f), 0.001f);
            assertEquals(1f, curve.getInterpolation(1f), 0.001f);
        }
        assertTrue(MotionUtils.easeIn.getInterpolation(0.5f) < 0.5f);
        assertTrue(MotionUtils.easeOut.getInterpolation(0.5f) > 0.5f);
        // lerp does not clamp: 10 + (20 - 10) * 0.25 = 12.5, and a fraction of 2 gives 30.
        assertEquals(12.5f, MotionUtils.lerp(10, 20, 0.25f), 0f);
        assertEquals(30f, MotionUtils.lerp(10, 20, 2f), 0f);
        // lerpClamped maps the window 0.2 to 0.6 onto the range: below it gives 10, above it 20,
        // and 0.4, halfway through, gives 15.
        assertEquals(10f, MotionUtils.lerpClamped(10, 20, 0.2f, 0.6f, 0.1f), 0f);
        assertEquals(20f, MotionUtils.lerpClamped(10, 20, 0.2f, 0.6f, 0.9f), 0f);
        assertEquals(15f, MotionUtils.lerpClamped(10, 20, 0.2f, 0.6f, 0.4f), 0.001f);
        // 0 + 10 * 0.25 = 2.5 comes back as 3, so lerpInt rounds halves up.
        assertEquals(3, MotionUtils.lerpInt(0, 10, 0.25f));
    }

    @Test
    public void inputPanelButtonClearsTheText() {
        InputPanel panel = new InputPanel(activity);
        panel.input.setText("regalo");
        assertEquals(View.VISIBLE, panel.clearButton.getVisibility());
        // Clicking clears the field, and the empty text hides the button again.
        panel.clearButton.performClick();
        assertEquals("", panel.input.getText().toString());
        assertEquals(View.GONE, panel.clearButton.getVisibility());
    }

    @Test
    public void passwordToggleShowsAndMasksKeepingTheCursor() {
        PasswordToggle toggle = new PasswordToggle(activity);
        toggle.passwordField.setText("secreto");
        // The cursor at 3 must survive both the unmasking and the masking click.
        toggle.passwordField.setSelection(3);
        toggle.toggleButton.performClick();
        assertNull(toggle.passwordField.getTransformationMethod());
        assertTrue(toggle.toggleButton.isActivated());
        assertEquals(3, toggle.passwordField.getSelectionEnd());
        toggle.toggleButton.performClick();
        assertTrue(toggle.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(toggle.toggleButton.isActivated());
        assertEquals(3, toggle.passwordField.getSelectionEnd());
    }

    @Test
    public void sheetButtonDismissesIt() {
        Sheet sheet = new Sheet(activity);
        sheet.show();
        sheet.closeButton.performClick();
        // Dismissal is checked only after idling the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }
}
