/*
 * Callback for a password reset request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the reply's "status" string (empty when absent).
 */
public interface APMUserResetPasswordListener extends APMErrorListener {
    void userResetPasswordSuccess(String status);
}
