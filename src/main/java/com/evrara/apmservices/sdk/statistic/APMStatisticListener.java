/*
 * Callback for sending a statistic, with no payload on success.
 */
package com.evrara.apmservices.sdk.statistic;

import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Called once a statistic is sent.
 */
public interface APMStatisticListener extends APMErrorListener {
    void statisticSuccess();
}
