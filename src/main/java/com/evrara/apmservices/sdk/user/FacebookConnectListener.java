/*
 * Callback for Facebook login, receiving the user built from the response with the given email, or
 * an error.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface FacebookConnectListener extends APMErrorListener {
    void onFacebookUserLoaded(APMUser user);
}
