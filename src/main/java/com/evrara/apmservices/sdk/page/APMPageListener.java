/*
 * Callback for a page request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.page;

import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the pages of a page type.
 */
public interface APMPageListener extends APMErrorListener {
    void pageSuccess(APMPages pages);
}
