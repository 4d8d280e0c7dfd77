/*
 * Callback for a gift list request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.gift;

import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the gift list.
 */
public interface APMGiftListListener extends APMErrorListener {
    void giftListSuccess(APMGifts gifts);
}
