/*
 * Callback for saving a generosity; errors are reported through the inherited failure method
 * instead.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the saved generosity.
 */
public interface APMGenerositySaveListener extends APMErrorListener {
    void generositySaveSuccess(APMGenerosity generosity);
}
