/*
 * Turns biometric prompt callbacks into two abstract hooks: an error passes only its code and
 * drops the message, and kind is kept for subclasses to branch on. A rejected attempt
 * (onAuthenticationFailed) is not overridden, so it reaches neither hook.
 */
package base;

import androidx.biometric.BiometricPrompt;

/** Biometric prompt callback: an error or cancel goes to onResult, a success to onBiometricEnabled. */
public abstract class TaskBase extends BiometricPrompt.AuthenticationCallback {
    public final int kind;

    public TaskBase(int kind) {
        this.kind = kind;
    }

    public abstract void onResult(int errorCode);

    public abstract void onBiometricEnabled();

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        onResult(errorCode);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        onBiometricEnabled();
    }
}
