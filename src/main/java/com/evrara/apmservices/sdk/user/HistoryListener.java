/*
 * Callback for the history request, receiving the updated current user plus earn and burn models
 * parsed from one response.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface HistoryListener extends APMErrorListener {
    void onHistoryLoaded(APMUser user, APMEarns earns, APMBurns burns);
}
