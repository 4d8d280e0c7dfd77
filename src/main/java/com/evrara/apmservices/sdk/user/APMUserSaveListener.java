/*
 * Callback for saving the profile; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the user once the profile is saved.
 */
public interface APMUserSaveListener extends APMErrorListener {
    void userSaveSuccess(APMUser user);
}
