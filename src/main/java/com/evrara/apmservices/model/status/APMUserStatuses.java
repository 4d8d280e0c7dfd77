/*
 * Builds a list of APMUserStatus from a JSON array, one entry per element in order.
 */
package com.evrara.apmservices.model.status;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <h1>APMUserStatuses</h1>
 */
@SuppressWarnings("serial")
public class APMUserStatuses extends ArrayList<APMUserStatus> implements Serializable {
    private static final long serialVersionUID = 1L;

    public APMUserStatuses(){
    }

    public void initWithJSONArray(JSONArray jsonarray) {
        // Entries are appended, so a second call adds to the list, and a failure partway leaves a
        // partial list after printing the trace.
        try {
            for (int loop = 0; loop < jsonarray.length(); loop++) {
                APMUserStatus userStatus = new APMUserStatus();
                userStatus.initWithJSONObject(jsonarray.getJSONObject(loop));
                add(userStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
