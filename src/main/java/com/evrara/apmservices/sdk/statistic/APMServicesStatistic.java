/*
 * Reports display statistics for generosity items and gifts to the server. Both methods follow the
 * same pattern. They stop early unless the shared APMServicesImpl reports a connected user. They
 * then send the user's token with the given identifiers and signal the listener with
 * statisticSuccess on any response, or with failure on error. The response body is never read, so
 * success only means the request completed. A null listener is allowed: the request is still sent,
 * but nobody is told the outcome.
 */
package com.evrara.apmservices.sdk.statistic;

import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.net.ApiCallback;
import com.evrara.apmservices.net.ApiRequest;
import com.evrara.apmservices.net.ApiRequests;
import com.evrara.apmservices.sdk.APMServicesImpl;

public class APMServicesStatistic {
    public static void statisticGenerosityDisplay(String generosityID, String tagID, APMStatisticListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        // The listener, possibly null, is passed to checkUserConnected. A false result ends the
        // method before any request, so neither callback below runs.
        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        ApiRequests.displayGenerosityStat(servicesImpl.getUser().getUserToken(), generosityID, tagID, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Call callback
                if (listener != null) {
                    listener.statisticSuccess();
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

    public static void statisticGiftDisplay(String giftID, String giftLabel, APMStatisticListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        ApiRequests.displayGiftStat(servicesImpl.getUser().getUserToken(), giftID, giftLabel, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Call callback
                if (listener != null) {
                    listener.statisticSuccess();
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
