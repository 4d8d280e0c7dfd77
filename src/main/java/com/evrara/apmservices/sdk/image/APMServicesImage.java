/*
 * Static facade that forwards image downloads to the APMServicesImpl singleton, so callers need no
 * instance; the result arrives through the listener.
 */
package com.evrara.apmservices.sdk.image;

import com.evrara.apmservices.sdk.APMServicesImpl;

/**
 * Static entry point that passes image downloads straight to the shared APMServicesImpl instance.
 */
public class APMServicesImage {
    public static void getImage(String url, APMGetImageListener listener) {
        APMServicesImpl.getInstance()
               .getImage(url, listener);
    }
}
