package app.bridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.zalnonix.app.MainActivity;

import app.info.BuildInfo;
import biometric.BiometricAuth;

/**
 * Page JavaScript calls these methods on a WebView background thread, not the UI thread. UI work
 * is therefore posted with runOnUiThread, and file work gets its own thread.
 */
public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void abrirAjustesNotificaciones() {
        // Every method except versionName first checks isPendingUrlAllowed. When the check fails
        // the call has no effect and returns false or "" where a value is expected.
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        activity.runOnUiThread(new ToastOrSettingsTask(this, 5));
    }

    @JavascriptInterface
    public boolean biometricoActivo() {
        return MainActivity.isPendingUrlAllowed(activity)
                && BiometricAuth.isEnabled(activity);
    }

    @JavascriptInterface
    public boolean biometricoDisponible() {
        return MainActivity.isPendingUrlAllowed(activity)
                && BiometricAuth.isAvailable(activity);
    }

    @JavascriptInterface
    public String getFcmToken() {
        if (!MainActivity.isPendingUrlAllowed(activity)) return "";
        // The permission request and token refresh run later. This call returns the token stored
        // so far, which is "" until one has been saved.
        activity.runOnUiThread(new ToastOrSettingsTask(this, 4));
        return activity.getSharedPreferences("RqrFcm", Context.MODE_PRIVATE).getString("fcm_token", "");
    }

    @JavascriptInterface
    public void keepBright(boolean on) {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        activity.runOnUiThread(new BrightnessOrBiometricTask(this, on, 0));
    }

    @JavascriptInterface
    public void openExternal(String url) {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        if (url != null) {
            Uri uri = Uri.parse(url);
            // Only web links are opened; other schemes are ignored without notice.
            if ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) {
                activity.runOnUiThread(new ShareOrOpenTask(this, uri, 1));
            }
        }
    }

    @JavascriptInterface
    public void pedirPermisoNotificaciones() {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        activity.runOnUiThread(new ToastOrSettingsTask(this, 3));
    }

    @JavascriptInterface
    public void printPage(String name) {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        activity.runOnUiThread(new ShareTextOrPrintTask(this, name, 1));
    }

    @JavascriptInterface
    public void saveImage(String base64, String name) {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        // Here the data goes into the fileName slot and the name into base64Data. shareImage uses
        // the other order, and SaveOrShareTask reads each kind to match.
        new Thread(new SaveOrShareTask(this, base64, name, 0)).start();
    }

    @JavascriptInterface
    public void shareImage(String base64, String name) {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        new Thread(new SaveOrShareTask(this, name, base64, 1)).start();
    }

    @JavascriptInterface
    public void shareText(String text) {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        if (text != null) {
            activity.runOnUiThread(new ShareTextOrPrintTask(this, text, 0));
        }
    }

    @JavascriptInterface
    public void solicitarBiometrico(boolean on) {
        if (!MainActivity.isPendingUrlAllowed(activity)) return;
        activity.runOnUiThread(new BrightnessOrBiometricTask(this, on, 1));
    }

    @JavascriptInterface
    public String versionName() {
        // Needs no isPendingUrlAllowed check, so it always answers.
        return BuildInfo.versionName;
    }
}
