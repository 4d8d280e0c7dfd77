/*
 * Callback that receives a downloaded image as bytes, or a failure.
 */
package com.evrara.apmservices.sdk.image;

import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the raw bytes of an image.
 */
public interface APMGetImageListener extends APMErrorListener {
    void getImageSuccess(byte[] image);
}
