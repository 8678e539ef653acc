package app.bridge;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.n_2;
import com.zalnonix.app.MainActivity;
import com.zalnonix.app.R;

import widget.InputPanel;
import widget.PasswordToggle;
import widget.Sheet;

/**
 * One listener class serves several buttons. kind selects both the action and the type target is
 * cast to, so the two must be given together.
 */
public final class ViewClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // Retry hides the error overlay and shows the splash again until the new page
                // becomes visible.
                mainActivity.findViewById(R.id.error_screen).setVisibility(View.GONE);
                mainActivity.findViewById(R.id.error_layout).setVisibility(View.GONE);
                mainActivity.splashView.setVisibility(View.VISIBLE);
                String url = mainActivity.pendingUrl;
                // Falls back to the home page when no URL has been recorded yet or the recorded
                // one is empty.
                if (url == null || url.isEmpty()) {
                    url = "https://app-host.example/app/";
                }
                mainActivity.webView.loadUrl(url);
                return;
            case 1:
                ((n_2) this.target).N();
                throw null;
            case 2:
                InputPanel inputPanel = (InputPanel) this.target;
                EditText editText = inputPanel.input;
                // Nothing happens when the panel has no input field. refresh runs only after the
                // text is cleared.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    inputPanel.refresh();
                    return;
                }
                return;
            case 3:
                ((Sheet) this.target).dismiss();
                return;
            default:
                PasswordToggle passwordToggle = (PasswordToggle) this.target;
                TextView textView = passwordToggle.passwordField;
                if (textView != null) {
                    // The cursor position is read before the transformation changes and put back
                    // afterwards, so toggling does not move the cursor.
                    int selectionEnd = textView.getSelectionEnd();
                    // Plain text gets masked and masked text gets shown.
                    if (!(textView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggle.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordToggle.passwordField.setTransformationMethod(null);
                    }
                    // A negative value means there is no selection, so there is nothing to
                    // restore.
                    if (selectionEnd >= 0) {
                        passwordToggle.passwordField.setSelection(selectionEnd);
                    }
                    passwordToggle.refresh();
                    return;
                }
                return;
        }
    }
}
