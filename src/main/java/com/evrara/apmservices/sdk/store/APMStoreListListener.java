/*
 * Callback for a store list request; errors arrive through the inherited failure method.
 */
package com.evrara.apmservices.sdk.store;

import com.evrara.apmservices.model.store.APMStores;
import com.evrara.apmservices.sdk.error.APMErrorListener;

/**
 * Gets the store list, null when the reply has no "stores" array.
 */
public interface APMStoreListListener extends APMErrorListener {
    void storeListSuccess(APMStores stores);
}
