/*
 * Callback for a frequencies request: success gives the frequencies and their string values, and
 * errors arrive through the inherited failure.
 */
package com.evrara.apmservices.sdk.generosity;

import com.evrara.apmservices.model.APMFrequencies;
import com.evrara.apmservices.sdk.error.APMErrorListener;

import java.util.ArrayList;

/**
 * Gets the generosity frequencies and values.
 */
public interface APMFrequenciesListener extends APMErrorListener {
    void frequenciesSuccess(APMFrequencies frequencies, ArrayList<String> values);
}
