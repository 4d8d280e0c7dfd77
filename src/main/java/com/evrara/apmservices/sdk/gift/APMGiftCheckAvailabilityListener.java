/*
 * Callback for redeeming a gift: success carries both the refreshed user and the burn record, and
 * errors go through failure.
 */
package com.evrara.apmservices.sdk.gift;

import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the user (balance updated) and the burn of the redeemed gift.
 */
public interface APMGiftCheckAvailabilityListener extends APMErrorListener {
    void giftCheckAvailabilitySuccess(APMUser user, APMBurn burn);
}
