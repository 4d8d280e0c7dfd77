/*
 * Callback for a support message, receiving the response status string, possibly null.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface ContactListener extends APMErrorListener {
    void onContactSent(String response);
}
