/*
 * Callback for removing a generosity; errors are reported through the inherited failure method
 * instead.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the removed generosity.
 */
public interface APMGenerosityRemoveListener extends APMErrorListener {
    void generosityRemoveSuccess(APMGenerosity generosity);
}
