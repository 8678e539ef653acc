package app.bridge;

import base.TaskBase;

import androidx.lifecycle.D_2;

import com.zalnonix.app.MainActivity;

import java.lang.ref.WeakReference;

import biometric.BiometricAuth;

/**
 * Runs when a biometric prompt ends. What holder.h_2 is depends on holder.g: 1 means a
 * MainActivity, any other value a JsBridge. A mismatch throws ClassCastException.
 */
public final class ActivityAction extends TaskBase {
    public final D_2 holder;

    public ActivityAction(D_2 holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final void onResult(int i) {
        D_2 holder = this.holder;
        switch (holder.g) {
            case 1:
                ((MainActivity) holder.h_2).finish();
                return;
            default:
                MainActivity mainActivity = ((JsBridge) holder.h_2).activity;
                // Reports the stored setting instead of assuming a change, so the page always sees
                // the real state.
                MainActivity.pushBiometricChange(mainActivity, BiometricAuth.isEnabled(mainActivity));
                return;
        }
    }

    @Override
    public final void onBiometricEnabled() {
        D_2 holder = this.holder;
        switch (holder.g) {
            case 1:
                WeakReference<MainActivity> weakReference = MainActivity.activeInstance;
                MainActivity mainActivity = (MainActivity) holder.h_2;
                mainActivity.getClass();
                if (mainActivity.launchedFromLink) {
                    mainActivity.webView.getProgress();
                }
                // 8 is View.GONE.
                mainActivity.splashView.setVisibility(8);
                return;
            default:
                MainActivity mainActivity2 = ((JsBridge) holder.h_2).activity;
                // apply() updates the in-memory preferences at once, so a read of the flag right
                // after already returns true.
                mainActivity2.getSharedPreferences("RqrSeguridad", 0).edit().putBoolean("bloqueo_biometrico", true).apply();
                MainActivity.pushBiometricChange(mainActivity2, true);
                return;
        }
    }
}
