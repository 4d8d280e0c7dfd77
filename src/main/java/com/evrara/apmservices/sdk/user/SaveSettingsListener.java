/*
 * Callback signalling that notification settings were saved, or that saving failed.
 */
package com.evrara.apmservices.sdk.user;

import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface SaveSettingsListener extends APMErrorListener {
    void onSettingsSaved();
}
