package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.zalnonix.app.MainActivity;

import biometric.BiometricAuth;
import biometric.PromptTarget;

/**
 * kind 0 sets screen brightness. Any other kind switches the biometric lock on or off.
 */
public final class BrightnessOrBiometricTask implements Runnable {
    public final int kind;
    public final JsBridge owner;
    public final boolean enabled;

    public BrightnessOrBiometricTask(JsBridge owner, boolean enabled, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Activity activity = this.owner.activity;
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                // 1.0f forces full brightness. -1.0f hands control back to the system setting.
                attributes.screenBrightness = enabled ? 1.0f : -1.0f;
                activity.getWindow().setAttributes(attributes);
                return;
            default:
                JsBridge bridge = this.owner;
                MainActivity mainActivity = bridge.activity;
                // Turning the lock off needs no authentication. Turning it on needs a successful
                // prompt, and when biometrics are unavailable the page is told the lock stays off.
                if (!enabled) {
                    mainActivity.getSharedPreferences("RqrSeguridad", Context.MODE_PRIVATE).edit().putBoolean("bloqueo_biometrico", false).apply();
                    MainActivity.pushBiometricChange(mainActivity, false);
                } else if (!BiometricAuth.isAvailable(mainActivity)) {
                    MainActivity.pushBiometricChange(mainActivity, false);
                } else {
                    BiometricAuth.authenticate(mainActivity, new PromptTarget(2, bridge));
                }
                return;
        }
    }
}
