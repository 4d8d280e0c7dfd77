/*
 * Callback for unsubscribing, with no payload; errors go through failure.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Called once the unsubscription is done.
 */
public interface APMUserUnsubscribeListener extends APMErrorListener {
    void userUnsubscribeSuccess();
}
