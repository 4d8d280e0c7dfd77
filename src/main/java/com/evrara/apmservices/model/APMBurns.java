/*
 * Holds an ordered list of burns built from the "burns" array of a JSON object. Each element is
 * parsed by APMBurn.initWithJSONObject. A missing array or a non-object element stops the loop.
 * Burns added before that point are kept, and the stack trace is printed.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMBurns extends ArrayList<APMBurn> implements Serializable{

    private static final long serialVersionUID = 1L;

    public APMBurns()
    {

    }

    public void initWithJSONObject(JSONObject json)
    {
        if(json != null)
        {
            try {
                JSONArray arrayJson = json.getJSONArray("burns");
                for(int i = 0 ; i < arrayJson.length(); i++)
                {
                    APMBurn burn = new APMBurn();
                    burn.initWithJSONObject(arrayJson.getJSONObject(i));
                    this.add(burn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
