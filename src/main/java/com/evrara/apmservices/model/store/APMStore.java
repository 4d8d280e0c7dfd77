/*
 * Serializable store model with every field read from JSON as a string. copy gives a new object
 * holding the same four String references, which fully duplicates the state because strings are
 * immutable.
 */
package com.evrara.apmservices.model.store;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <h1>APMStore</h1>
 * A partner store, read from an element of the "stores" array.
 */
public class APMStore implements Serializable {
    private static final long serialVersionUID = 1L;

    private String storeID;
    private String label;
    private String address;
    private String media;

    public APMStore() {
    }

    /**
     * A missing or non-string key leaves its field unchanged.
     */
    public void initWithJSONObject(JSONObject json) {
        if (json != null) {
            try {
                // A numeric storeID in the JSON fails the cast and leaves the field as it was.
                storeID = (String) json.get("storeID");
            } catch (Exception e) {
            }
            try {
                label = (String) json.get("label");
            } catch (Exception e) {
            }
            try {
                address = (String) json.get("address");
            } catch (Exception e) {
            }
            try {
                media = (String) json.get("media");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fields are copied one by one, so a field added to the class must be added here too, or
     * copies will lose it.
     */
    public APMStore copy() {
        APMStore store = new APMStore();
        store.storeID = storeID;
        store.label = label;
        store.address = address;
        store.media = media;
        return store;
    }

    public String getStoreID() {
        return storeID;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public String getMedia() {
        return media;
    }
}
