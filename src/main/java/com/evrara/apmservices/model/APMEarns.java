/*
 * Builds the earn list from the JSON array under "earns", one APMEarn per element. Any failure
 * stops the loop, keeps the earns already added and prints the stack trace.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMEarns extends ArrayList<APMEarn> implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public APMEarns()
	{
		
	}
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			try {
				
				JSONArray arrayJson = json.getJSONArray("earns");
				
				for(int i = 0 ; i < arrayJson.length(); i++)
				{
					APMEarn earn = new APMEarn();
					earn.initWithJSONObject(arrayJson.getJSONObject(i));
					this.add(earn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
}
