/*
 * Callback for refreshing the user; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the user refreshed from the server.
 */
public interface APMUserRefreshListener extends APMErrorListener {
    void userRefreshSuccess(APMUser user);
}
