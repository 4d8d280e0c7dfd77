/*
 * Callback for viewing one gift, receiving the gift built from the response or an error.
 */
package com.evrara.apmservices.sdk.gift;

import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface GiftListener extends APMErrorListener {
    void onGiftLoaded(APMGift gift);
}
