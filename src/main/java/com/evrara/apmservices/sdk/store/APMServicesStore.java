/*
 * Fetches the store list for the connected user and hands it to the listener as an APMStores
 * model. After the connection check on the shared APMServicesImpl, the request carries the user's
 * token. On response, the stores array is read from the JSON object and loaded into a new
 * APMStores. The listener must not be null, since every callback here calls it directly without a
 * check.
 */
package com.evrara.apmservices.sdk.store;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.store.APMStores;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.net.ApiCallback;
import com.evrara.apmservices.net.ApiRequest;
import com.evrara.apmservices.net.ApiRequests;
import com.evrara.apmservices.sdk.APMServicesImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APMServicesStore {
    public static void storeList(final APMStoreListListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        ApiRequests.listStores(servicesImpl.getUser().getUserToken(), new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                JSONArray jsArray = null;
                APMStores data = null;

                // If "stores" is missing or not an array, the listener gets a failure instead.
                try {
                    jsArray = json.getJSONArray("stores");
                    data = new APMStores();
                    data.initWithJSONArray(jsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The JSONException becomes an APMException carrying the unknown-error code.
                    // The return right after keeps storeListSuccess from also running with a null
                    // or half-filled model.
                    listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR, "an unknown error occured"));
                    return;
                }

                // Call callback
                listener.storeListSuccess(data);
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }
}
