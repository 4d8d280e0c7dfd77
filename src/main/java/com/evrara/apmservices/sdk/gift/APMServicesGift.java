/*
 * Gift operations for callers, exposed as static methods. Availability checks and gift lists are
 * passed to the shared APMServicesImpl singleton. Category lists and single-gift views are
 * requested directly through ApiRequests here. Those direct calls first ask the singleton whether
 * a user is connected and return early if not. They then send the stored user's token and turn the
 * JSON response into a model object for the listener. Request failures reach the listener's
 * failure method, and a null listener is tolerated on both the success and failure paths.
 */
package com.evrara.apmservices.sdk.gift;

import com.evrara.apmservices.model.APMCategories;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.net.ApiCallback;
import com.evrara.apmservices.net.ApiRequest;
import com.evrara.apmservices.net.ApiRequests;
import com.evrara.apmservices.sdk.APMServicesImpl;

import org.json.JSONObject;

public class APMServicesGift {
    public static void giftCheckAvailability(APMGift gift, APMGiftCheckAvailabilityListener listener) {
        APMServicesImpl.getInstance()
               .checkGiftAvailability(gift, listener);
    }

    public static void giftList(String categoryId, String amount, APMGiftListListener listener) {
        APMServicesImpl.getInstance()
               .listGifts(categoryId, amount, listener);
    }

    public static void giftCategoryList(final GiftCategoriesListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        // When checkUserConnected returns false, no request is sent and this method returns
        // without calling the listener itself. Only a true result goes on to read getUser() for
        // the token.
        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        ApiRequests.giftCategoryList(servicesImpl.getUser().getUserToken(), new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                // Build data object
                APMCategories categories = new APMCategories();
                // The response body is read as a JSONObject and copied into a new APMCategories,
                // which reaches the listener only after it has been filled.
                categories.initWithJSONObject(json);
                // Call callback
                if (listener != null) {
                    listener.onCategoriesLoaded(categories);
                }
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                if (listener != null) {
                    listener.failure(e);
                }
            }
        });
    }

    public static void giftView(final Integer giftId, final GiftListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        // The token comes from whichever user the singleton holds at call time. giftId is passed
        // on as the boxed Integer it arrived as.
        ApiRequests.viewGift(servicesImpl.getUser().getUserToken(), giftId, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                // Build data object
                APMGift gift = new APMGift();
                gift.initWithJSONObject(json);
                // Call callback
                if (listener != null) {
                    listener.onGiftLoaded(gift);
                }
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                if (listener != null) {
                    listener.failure(e);
                }
            }
        });
    }
}
