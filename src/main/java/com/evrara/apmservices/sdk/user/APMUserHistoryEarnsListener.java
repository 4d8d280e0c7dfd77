/*
 * Callback for the earns history request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the user's earns history.
 */
public interface APMUserHistoryEarnsListener extends APMErrorListener {
    void userHistoryEarnsSuccess(APMEarns earns);
}
