/*
 * Builds a list of APMHowWorks from a JSON array, adding one entry per element in array order.
 */
package com.evrara.apmservices.model.howworks;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <h1>APMListHowWorks</h1>
 */
@SuppressWarnings("serial")
public class APMListHowWorks extends ArrayList<APMHowWorks> implements Serializable {
    private static final long serialVersionUID = 1L;

    public APMListHowWorks() {
    }

    public void initWithJSONArray(JSONArray jsonarray) {
        // The first failure, such as a null array or an element that is not an object, ends the
        // loop, and entries already added stay in the list.
        try {
            for (int loop = 0; loop < jsonarray.length(); loop++) {
                APMHowWorks apmhowworks = new APMHowWorks();
                apmhowworks.initWithJSONObject(jsonarray.getJSONObject(loop));
                add(apmhowworks);
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
}
