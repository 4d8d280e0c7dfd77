/*
 * Callback interface an app implements and registers through setServicesListener to hear of
 * loading, readiness, disabling, points won and errors.
 */
package com.evrara.apmservices.sdk;

import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;

public interface APMServicesListener {
    void apmServicesOnLoading();

    void  apmServicesReady(boolean needWelcomeMessage);

    void apmServicesDisable();

    void apmServicesUserWinPoints(APMEarn earn, APMUser earner);

    void apmServicesShowError(APMException exception);
}
