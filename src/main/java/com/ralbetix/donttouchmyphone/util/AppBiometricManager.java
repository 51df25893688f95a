/*
 * Wraps the androidx BiometricPrompt. The constructor binds one prompt to the activity and
 * forwards its three callbacks to the listener. A static check tells whether the device can
 * authenticate, and promptForBiometric shows the dialog titled with the app name.
 */
package com.ralbetix.donttouchmyphone.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.listener.BiometricListener;

/**
 * Asks for a fingerprint with the system prompt and hands the outcome on to a BiometricListener.
 * Create it in onCreate of the screen that uses it.
 */
public class AppBiometricManager {

    private final FragmentActivity activity;
    private final BiometricPrompt biometricPrompt;

    public AppBiometricManager(FragmentActivity activity, final BiometricListener listener) {
        this.activity = activity;
        // The main executor delivers every callback on the UI thread, so listeners may update
        // views.
        biometricPrompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        listener.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // Pressing the cancel button also ends here as an error, so a cancel
                        // reaches the listener as onError with the system's message.
                        listener.onError(errString.toString());
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected finger does not close the prompt and the user may try again,
                        // so this can fire several times for one prompt.
                        listener.onFailed();
                    }
                });
    }

    public static boolean isBiometricAvailable(Context context) {
        // Only BIOMETRIC_SUCCESS counts. Missing hardware or no enrolled fingerprint return other
        // codes and give false.
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public void promptForBiometric(String subtitle) {
        // A negative button text is required when device credentials are not allowed, and pressing
        // that button ends the prompt with an error.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.app_name))
                .setSubtitle(subtitle)
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }
}
