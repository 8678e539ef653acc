/*
 * Pairs a password field with a toggle button; the field starts masked, and refresh derives the
 * button's activated state from the field's transformation.
 */
package widget;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.bridge.ViewClickAction;

/** A masked password field with a button that shows or masks it; the button is marked while it shows. */
public final class PasswordToggle extends LinearLayout {
    public final EditText passwordField;
    public final Button toggleButton;

    public PasswordToggle(Context context) {
        super(context);
        passwordField = new EditText(context);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        toggleButton = new Button(context);
        toggleButton.setText("Ver");
        // Click action kind 4 switches between masked and plain text, keeping the cursor where it
        // was.
        toggleButton.setOnClickListener(new ViewClickAction(4, this));
        addView(passwordField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(toggleButton);
        refresh();
    }

    public void refresh() {
        // Any transformation other than PasswordTransformationMethod, including null once shown,
        // marks the button activated; the field is masked at construction, so the button starts
        // off.
        toggleButton.setActivated(!(passwordField.getTransformationMethod() instanceof PasswordTransformationMethod));
    }
}
