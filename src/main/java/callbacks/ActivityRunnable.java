/*
 * Reads the saved FCM token from preferences and calls the page's handler with it.
 */
package callbacks;

import android.content.Context;

import com.zalnonix.app.MainActivity;

/** Hands the stored FCM token to the page through window.rqrFcmToken, on the UI thread. */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityRunnable(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no token saved yet the page still gets a call, with an empty string.
        String token = activity.getSharedPreferences("RqrFcm", Context.MODE_PRIVATE).getString("fcm_token", "");
        // The && guard skips the call when the page has not defined window.rqrFcmToken; no result
        // is wanted, so the result callback is null.
        activity.webView.evaluateJavascript("window.rqrFcmToken&&window.rqrFcmToken(\"" + token + "\")", null);
    }
}
