/*
 * Builds a list of APMWalkthrough from a JSON array, one walkthrough per element in order.
 */
package com.evrara.apmservices.model.walkthrough;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <h1>APMWalkthroughs</h1>
 */
@SuppressWarnings("serial")
public class APMWalkthroughs extends ArrayList<APMWalkthrough> implements Serializable {
    private static final long serialVersionUID = 1L;

    public APMWalkthroughs(){
    }

    public void initWithJSONArray(JSONArray jsonarray) {
        // On the first failure, the trace is printed and the loop ends. Walkthroughs already added
        // stay, and repeat calls append rather than replace.
        try {
            for (int loop = 0; loop < jsonarray.length(); loop++) {
                APMWalkthrough walkthrough = new APMWalkthrough();
                walkthrough.initWithJSONObject(jsonarray.getJSONObject(loop));
                add(walkthrough);
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
}
