/*
 * Callback for logging out, with no payload on success.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Called once the local user data is removed.
 */
public interface APMUserLogoutListener extends APMErrorListener {
    void userLogoutSuccess();
}
