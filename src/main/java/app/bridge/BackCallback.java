/*
 * Steps back through the WebView's page history and, once none remains, lets the press fall
 * through to the activity's usual back handling.
 */
package app.bridge;

import androidx.activity.OnBackPressedCallback;

import com.zalnonix.app.MainActivity;

/** Back walks the WebView's history; at its start back acts as it would without this callback. */
public final class BackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
            return;
        }
        // Disabling itself first makes the dispatcher skip this callback, so the re-sent press
        // reaches the next handler or the activity's default; re-enabling keeps later presses
        // walking the history.
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}
