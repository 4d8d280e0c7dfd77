/*
 * Shared failure callback that every service-specific listener interface inherits.
 */
package com.evrara.apmservices.sdk.error;

import com.evrara.apmservices.net.APMException;

/**
 * Base of every services listener: receives the error of a failed call.
 */
public interface APMErrorListener {
    void failure(APMException error);
}
