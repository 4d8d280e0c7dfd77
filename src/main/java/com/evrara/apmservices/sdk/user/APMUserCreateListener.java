/*
 * Callback for an account creation request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the created, connected user.
 */
public interface APMUserCreateListener extends APMErrorListener {
    void userCreateSuccess(APMUser user);
}
