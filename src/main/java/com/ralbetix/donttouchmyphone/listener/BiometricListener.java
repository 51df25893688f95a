/*
 * Callbacks reporting a biometric check's success, an error message, or a failed attempt.
 */
package com.ralbetix.donttouchmyphone.listener;

public interface BiometricListener {
    void onSucceeded();

    void onError(String error);

    void onFailed();
}
