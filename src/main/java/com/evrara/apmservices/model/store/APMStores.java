/*
 * A list of APMStore filled either from a JSON array, one entry per element, or from another
 * APMStores.
 */
package com.evrara.apmservices.model.store;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * <h1>APMStores</h1>
 */
@SuppressWarnings("serial")
public class APMStores extends ArrayList<APMStore> implements Serializable {
    private static final long serialVersionUID = 1L;

    public APMStores(){
        super();
    }

    /**
     * Adds each source element's copy() result in order; a null source gives an empty list.
     */
    public APMStores(APMStores stores){
        super();
        if(stores!=null){
            for(int loop = 0; loop < stores.size(); loop++){
                this.add(stores.get(loop).copy());
            }
        }
    }

    public void initWithJSONArray(JSONArray jsonarray) {
        // Any failure stops the loop, keeping the stores already added.
        try {
            for (int loop = 0; loop < jsonarray.length(); loop++) {
                APMStore store = new APMStore();
                store.initWithJSONObject(jsonarray.getJSONObject(loop));
                add(store);
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
}
