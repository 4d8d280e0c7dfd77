/*
 * Callback for a generosity list request; errors are reported through the inherited failure
 * method.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the generosities of a class ID.
 */
public interface APMGenerosityListListener extends APMErrorListener {
    void generosityListSuccess(APMGenerosities generosities);
}
