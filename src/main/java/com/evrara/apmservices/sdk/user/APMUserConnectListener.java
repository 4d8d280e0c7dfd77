/*
 * Callback for a sign-in request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the connected user.
 */
public interface APMUserConnectListener extends APMErrorListener {
    void userConnectSuccess(APMUser user);
}
