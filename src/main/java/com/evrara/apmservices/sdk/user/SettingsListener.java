/*
 * Callback for notification settings, receiving push, mail and SMS flags, each false when absent.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface SettingsListener extends APMErrorListener {
    void onSettingsLoaded(boolean notifPush, boolean notifMail, boolean notifSMS);
}
