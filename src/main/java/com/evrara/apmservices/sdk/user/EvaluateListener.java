/*
 * Callback for an evaluation, receiving the status string, possibly null, or an error.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface EvaluateListener extends APMErrorListener {
    void onEvaluationSent(String status);
}
