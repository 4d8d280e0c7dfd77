/*
 * Callback for changing the password; errors arrive through the inherited failure method instead.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the user once the password is changed.
 */
public interface APMUserSavePasswordListener extends APMErrorListener {
    void userSavePasswordSuccess(APMUser user);
}
