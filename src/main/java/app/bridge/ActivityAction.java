package app.bridge;

import base.TaskBase;

import android.content.Context;
import android.view.View;

import com.zalnonix.app.MainActivity;

import biometric.BiometricAuth;
import biometric.PromptTarget;

/**
 * Runs when a biometric prompt ends. What holder.target is depends on holder.kind: 1 means a
 * MainActivity, any other value a JsBridge. A mismatch throws ClassCastException.
 */
public final class ActivityAction extends TaskBase {
    public final PromptTarget holder;

    public ActivityAction(PromptTarget holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public final void onResult(int errorCode) {
        switch (holder.kind) {
            case 1:
                ((MainActivity) holder.target).finish();
                return;
            default:
                MainActivity mainActivity = ((JsBridge) holder.target).activity;
                // Reports the stored setting instead of assuming a change, so the page always sees
                // the real state.
                MainActivity.pushBiometricChange(mainActivity, BiometricAuth.isEnabled(mainActivity));
                return;
        }
    }

    @Override
    public final void onBiometricEnabled() {
        switch (holder.kind) {
            case 1:
                MainActivity mainActivity = (MainActivity) holder.target;
                if (mainActivity.launchedFromLink) {
                    mainActivity.webView.getProgress();
                }
                mainActivity.splashView.setVisibility(View.GONE);
                return;
            default:
                MainActivity bridgeActivity = ((JsBridge) holder.target).activity;
                // apply() updates the in-memory preferences at once, so a read of the flag right
                // after already returns true.
                bridgeActivity.getSharedPreferences("RqrSeguridad", Context.MODE_PRIVATE).edit().putBoolean("bloqueo_biometrico", true).apply();
                MainActivity.pushBiometricChange(bridgeActivity, true);
                return;
        }
    }
}
