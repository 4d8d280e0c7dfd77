/*
 * Callback for a token check, receiving the current user after its fields are refreshed.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface UserListener extends APMErrorListener {
    void onUserLoaded(APMUser user);
}
