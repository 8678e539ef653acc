/*
 * Reads whether the app lock is switched on, checks that the device can do weak biometrics, and
 * shows the system prompt whose outcome is sent on to the holder's target.
 */
package biometric;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.bridge.ActivityAction;

import com.zalnonix.app.MainActivity;
import com.zalnonix.app.R;

/** Bloqueo biométrico: el ajuste guardado, la disponibilidad y el diálogo. */
public final class BiometricAuth {

    public static boolean isEnabled(Context context) {
        // A missing setting counts as off, so a fresh install starts unlocked.
        return context.getSharedPreferences("RqrSeguridad", Context.MODE_PRIVATE).getBoolean("bloqueo_biometrico", false);
    }

    public static boolean isAvailable(Context context) {
        // Any status other than success, such as no hardware or nothing enrolled, reads as
        // unavailable.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** Shows the prompt; its outcome goes to ActivityAction over the holder. */
    public static void authenticate(MainActivity activity, PromptTarget holder) {
        // Weak biometrics without device credential require a non-empty negative button text,
        // which the builder checks when build is called.
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometric_title))
                .setNegativeButtonText(activity.getString(R.string.biometric_cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
        // The main executor delivers every prompt callback on the UI thread.
        new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new ActivityAction(holder)).authenticate(info);
    }
}
