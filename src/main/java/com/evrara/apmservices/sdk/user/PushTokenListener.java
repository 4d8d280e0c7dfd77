/*
 * Callback signalling that a push token save request completed, or failed.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface PushTokenListener extends APMErrorListener {
    void onPushTokenSaved();
}
