/*
 * Callback for the burns history request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the user's burns history.
 */
public interface APMUserHistoryBurnsListener extends APMErrorListener {
    void userHistoryBurnsSuccess(APMBurns burns);
}
