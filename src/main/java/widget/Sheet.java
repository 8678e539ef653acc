/*
 * The close button is the dialog's entire content view and is wired to click action kind 3.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import app.bridge.ViewClickAction;

/** A dialog whose button dismisses it. */
public final class Sheet extends Dialog {
    public final Button closeButton;

    public Sheet(Context context) {
        super(context);
        closeButton = new Button(context);
        closeButton.setText("Cerrar");
        closeButton.setOnClickListener(new ViewClickAction(3, this));
        setContentView(closeButton);
    }
}
