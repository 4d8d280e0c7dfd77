/*
 * Static facade that forwards a page request by numeric page id to the APMServicesImpl singleton;
 * the answer arrives through the listener.
 */
package com.evrara.apmservices.sdk.page;

import com.evrara.apmservices.sdk.APMServicesImpl;

/**
 * Static entry point that passes page calls straight to the shared APMServicesImpl instance.
 */
public class APMServicesPage {
    public static void page(int pageId, APMPageListener listener) {
        APMServicesImpl.getInstance()
               .getPage(pageId, listener);
    }
}
