/*
 * Callback for a gift category request: success delivers the parsed categories, and errors arrive
 * through APMErrorListener.
 */
package com.evrara.apmservices.sdk.gift;

import com.evrara.apmservices.model.APMCategories;
import com.evrara.apmservices.sdk.error.APMErrorListener;

public interface GiftCategoriesListener extends APMErrorListener {
    void onCategoriesLoaded(APMCategories categories);
}
