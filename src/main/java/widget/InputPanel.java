/*
 * Lays out a text field beside a clear button and keeps the button's visibility in step with the
 * field's length through a text watcher.
 */
package widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.bridge.ViewClickAction;

/** A text field with a clear button that shows only while there is text. */
public final class InputPanel extends LinearLayout {
    public final EditText input;
    public final Button clearButton;

    public InputPanel(Context context) {
        super(context);
        input = new EditText(context);
        clearButton = new Button(context);
        clearButton.setText("Borrar");
        // Click action kind 2 empties the field, after which the button is hidden.
        clearButton.setOnClickListener(new ViewClickAction(2, this));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, typed or set from code, so the button follows the text
                // without other calls.
                refresh();
            }
        });
        // Zero width with weight 1 lets the field take all the width the button leaves.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(clearButton);
        // The field starts empty, so this first call hides the button.
        refresh();
    }

    public void refresh() {
        clearButton.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
